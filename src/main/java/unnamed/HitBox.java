/*
 * Axis-aligned box collision volume centred at origin plus pivot. Its collision test accepts a
 * point inside the box or one that the parent transform's own test accepts.
 */
package unnamed;

public final class HitBox extends OffsetTransform
{
    private int halfWidth;
    private int halfHeight;
    private int halfDepth;
    
    public HitBox(final int originX, final int originY, final int originZ, final int pivotX, final int pivotY, final int pivotZ, final int width, final int height, final int depth) {
        super(originX, originY, originZ, pivotX, pivotY, pivotZ);
        // Sizes are halved with an arithmetic shift, so an odd width loses a unit (width 7 gives a
        // half-width of 3), and a negative width stays negative.
        this.halfWidth = width >> 1;
        this.halfHeight = height >> 1;
        this.halfDepth = depth >> 1;
    }
    
    public final boolean collides(final int x, final int y, final int z) {
        return this.contains(x, y, z) || super.collides(x, y, z);
    }
    
    /**
     * Each half-extent is taken as its absolute value and every comparison is strict, so a point
     * on a face is outside; with origin 10, pivot 0 and half-width 3, x must lie strictly between
     * 7 and 13.
     */
    public final boolean contains(final int x, final int y, final int z) {
        return x > this.originX + this.pivotX - ((this.halfWidth < 0) ? (-this.halfWidth) : this.halfWidth) && x < this.originX + this.pivotX + ((this.halfWidth < 0) ? (-this.halfWidth) : this.halfWidth) && y > this.originY + this.pivotY - ((this.halfHeight < 0) ? (-this.halfHeight) : this.halfHeight) && y < this.originY + this.pivotY + ((this.halfHeight < 0) ? (-this.halfHeight) : this.halfHeight) && z > this.originZ + this.pivotZ - ((this.halfDepth < 0) ? (-this.halfDepth) : this.halfDepth) && z < this.originZ + this.pivotZ + ((this.halfDepth < 0) ? (-this.halfDepth) : this.halfDepth);
    }
    
    public final void setOrigin(final int x, final int y, final int z) {
        super.setOrigin(x, y, z);
    }
}
