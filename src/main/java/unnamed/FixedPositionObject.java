/*
 * A Projectile pinned to the coordinates it was built with: the constructor disables its stage and
 * sets both the current and start positions to them, and getWorldPosition copies them into the
 * caller's vector. The motion and removal hooks do nothing, and checkCollision always answers
 * false.
 */
package unnamed;

public final class FixedPositionObject extends Projectile {
   public int x;
   public int y;
   public int z;
   public boolean passed;

   public FixedPositionObject(int x, int y, int z, Statistics stats) {
      super(0, -1, new Unit2(2000.0F, 0, 0, 0, 0), null, x, y, z);
      this.stats = stats;
      this.stage.setEnabled(false);
      this.x = x;
      this.y = y;
      this.z = z;
      super.startX = x;
      super.startY = y;
      super.startZ = z;
      this.passed = false;
   }

   public final Vector3D2 getWorldPosition(Vector3D2 position) {
      position.x = this.x;
      position.y = this.y;
      position.z = this.z;
      return position;
   }

   public final void applyStage(boolean stopped) {
      this.stage.setEnabled(stopped);
   }

   public final void resetState() {
      this.passed = false;
      this.stage.setEnabled(false);
   }

   public final void step(long time) {
   }

   public final boolean checkCollision(int x, int y, int z) {
      return false;
   }

   public final void removeFromStage() {
   }
}
