/*
 * Base for shapes placed at an origin and holding a pivot point. toLocal gives the normalized
 * direction from the origin to a point, setOrigin moves the origin, and collides and contains
 * answer false until a subclass overrides them.
 */
package unnamed;

public abstract class OffsetTransform {
    protected int originX;
    protected int originY;
    protected int originZ;
    protected int pivotX;
    protected int pivotY;
    protected int pivotZ;
    private static Vector3D2 scratch = new Vector3D2();
    
    public OffsetTransform(int originX, int originY, int originZ, int pivotX, int pivotY, int pivotZ) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }
    
    /**
     * The result is one static vector shared by all instances, so each call overwrites what
     * earlier calls returned.
     */
    public final Vector3D2 toLocal(Vector3D2 point) {
        scratch.setComponents(point.x - originX,
                              point.y - originY,
                              point.z - originZ);
        scratch.normalize();
        return scratch;
    }
    
    public void setOrigin(int x, int y, int z) {
        this.originX = x;
        this.originY = y;
        this.originZ = z;
    }
    
    public boolean collides(int x, int y, int z) {
        return false;
    }
    
    public boolean contains(int x, int y, int z) {
        return false;
    }
}
