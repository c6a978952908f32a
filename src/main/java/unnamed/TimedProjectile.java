/*
 * A hidden, randomly scaled projectile that never reports a collision. When its stage energy
 * reaches zero, it counts down the HUD wave, then either reloads with a fresh ammo table and model
 * 2 or deactivates. State 3 lasts until its effect expires, then state 4 follows.
 */
package unnamed;

public final class TimedProjectile extends Projectile
{
    private long time;
    
    public TimedProjectile(final int kind, final Unit2 unit, final RenderNode renderNode, final int x, final int y, final int z) {
        super(9996, -1, unit, renderNode, x, y, z);
        this.stage.matrix = renderNode.getLocalTransform();
        // The scale ranges from 4096 to 12191 and is applied equally on all three axes.
        final int scale = 4096 + Game.random.nextInt(8096);
        renderNode.scaleBy(scale, scale, scale);
        this.hidden = true;
    }
    
    public final void step(final long time) {
        this.time = time;
        // States 3 and 4 block re-entry, so the wave count drops only once per projectile.
        if (this.stage.getEnergy() <= 0 && this.state != 3 && this.state != 4) {
            this.hud.decrementWaveCount();
            this.state = 3;
            // nextInt(100) < 10 gives a 10 percent chance; the ammo table gets 99 in slot 0 and 1
            // to 10 in slot 1.
            if (Game.random.nextInt(100) < 10) {
                this.reloading = true;
                (this.ammoTable = new int[2])[1] = 1 + Game.random.nextInt(10);
                this.ammoTable[0] = 99;
                super.loadModel(2);
                this.reloading = true;
            }
            else {
                this.stage.setActive(false);
                if (this.hud.getWorld().getTarget() == this) {
                    this.hud.getWorld().setTarget(null);
                }
            }
            if (this.effect != null) {
                this.tempVec2 = this.sceneNode.transformRotation(this.tempVec2);
                this.effect.placeAt(this.tempVec2.x, this.tempVec2.y, this.tempVec2.z);
            }
        }
        switch (this.state) {
            case 3: {
                if (this.effect != null && !this.effect.isExpired()) {
                    break;
                }
                // With no effect, state 4 follows at once.
                this.state = 4;
                break;
            }
        }
    }
    
    public final boolean checkCollision(final int x, final int y, final int z) {
        return false;
    }
    
    /**
     * Removes the next model and skips the parent removal in states 3 and 4; in state 3 it also
     * advances the effect with the time from the last step.
     */
    public final void removeFromStage() {
        if (this.nextModel != null) {
            Game.scene.remove(this.nextModel);
        }
        if (this.state != 4 && this.state != 3) {
            super.removeFromStage();
        }
        if (this.state == 3 && this.effect != null) {
            this.effect.update(this.time);
        }
    }
}
