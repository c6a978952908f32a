/*
 * A marker that stays where it was created: step does nothing, checkCollision always answers
 * false, and removeFromStage takes its model off the scene.
 */
package unnamed;

public class Beacon extends Projectile {
    public int posX;
    public int posY;
    public int posZ;
    protected static Vector3D2 tmpPoint = new Vector3D2();
    
    public Beacon(int id, RenderNode model, int x, int y, int z) {
        super(id, -1, new Unit2(2000.0F, 0, 0, 0, 0), model, x, y, z);
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }
    
    public void step(long time) {
        /* empty */
    }
    
    public Vector3D2 getWorldPosition(Vector3D2 dest) {
        // Without a model the stored constructor coordinates are used; either way the result goes
        // into dest, which is returned.
        if (this.model == null) {
            dest.setComponents(this.posX, this.posY, this.posZ);
        } else {
            dest.copyFrom(this.model.transformPoint(tempVec));
        }
        return dest;
    }
    
    public void removeFromStage() {
        Game.scene.remove(this.model);
    }
    
    public boolean checkCollision(int x, int y, int z) {
        return false;
    }
}
