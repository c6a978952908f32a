/*
 * Drives a burst effect made of its own shape plus ten looping child geometries gathered in one
 * ActorGroup. step advances a progress counter by elapsed time: below 0 the group grows from
 * nothing, from 0 to 40000 it holds full size, and past 40000 it shrinks over 3000 more. Past
 * 43000 it either moves to a random point and grows again or turns inactive and hidden, depending
 * on the selected unit. On each active step the group is pulled within 28000 of a camera point,
 * scaled to match, and turned to face that point.
 */
package unnamed;

public final class ImpactEffect extends SceneObject {

    private int progress;
    private ActorGroup actorGroup;
    private Event sprite;
    private int scale;

    public ImpactEffect(final int kind, final RenderNode renderNode, final int posX, final int posY, final int posZ, final boolean enabled) {
        super(6805, renderNode, posX, posY, posZ);
        this.sprite = ActorFactory.getTexture(268);
        this.setEnabled(enabled);
        this.actorGroup = new ActorGroup();
        // Only an enabled effect sets timing, a -128,-128,0 offset and looping on the shape; the
        // shape joins the group either way.
        if (enabled) {
            this.shape.setFrameDuration(30);
            this.shape.setOffset(-128, -128, 0);
            this.shape.setLoopMode((byte)2);
        }
        this.actorGroup.addChild(this.shape);
        this.shape.setPosition(0, 0, 0);
        this.actorGroup.setPosition(posX, posY, posZ);
        this.stage.rate = 40000;
        for (int i = 0; i < 10; ++i) {
            final RenderNode child = ActorFactory.getGeometry(6806);
            child.setTexture(this.shape.getTexture());
            // Child i waits a random delay below (i+1)*400, so the tenth can wait up to 3990 and
            // the children start out of step.
            child.setDelay((i + 1) * Engine.random.nextInt(400));
            child.setLoopMode((byte)2);
            // Frame durations fall between 20 and 69.
            child.setFrameDuration(20 + Engine.random.nextInt(50));
            this.actorGroup.addChild(child);
        }
        this.setTriggered(false);
    }

    public final void setTriggered(final boolean b) {
        // true puts progress at 39000, 1000 short of where step starts shrinking; false restarts
        // the full-size hold at 0. Scale 4096 is full size for setScale.
        this.progress = (b ? 39000 : 0);
        this.scale = 4096;
    }

    public final boolean isClosing() {
        // True once progress passes 40000, where the shrink begins.
        return this.progress > 40000;
    }

    public final void onMove(final int posX, final int posY, final int posZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.actorGroup.setPosition(posX, posY, posZ);
    }

    @Override
    public final void removeFromStage() {
        if (this.active) {
            Engine.scene.remove(this.actorGroup);
        }
    }

    @Override
    public final void step(final long elapsed) {
        if (this.active) {
            this.progress = (int)(this.progress + elapsed);
            if (this.progress < 0) {
                // Grows over the last 3000 before 0: progress -1500 gives 4096 - 2048 = 2048, half
                // size.
                this.scale = 4096 - (int)(-this.progress / 3000.0f * 4096.0f);
                if (this.progress >= 0) {
                    this.scale = 4096;
                }
            }
            else if (this.progress > 40000) {
                final int stage = GameState2.getStage();
                if (stage == 40 || stage == 42) {
                    // In stages 40 and 42 progress is held at 40000, so the effect keeps full size
                    // and never reaches the relocation.
                    this.progress = 40000;
                }
                // Shrinks over 3000: progress 41500 gives 2048.
                this.scale = 4096 - (int)((this.progress - 40000) / 3000.0f * 4096.0f);
                if (this.progress > 43000) {
                    if (GameState2.isSelectedUnitDifferent() || GameState2.getSelectedUnit().isSpecial()) {
                        // Relocation restarts at -3000, so the effect grows back in at its new
                        // place.
                        this.progress = -3000;
                        // Each coordinate is 20000 to 59999 with a random sign.
                        int targetX = (20000 + Engine.random.nextInt(40000)) * ((Engine.random.nextInt(2) == 0) ? 1 : -1);
                        int targetY = (20000 + Engine.random.nextInt(40000)) * ((Engine.random.nextInt(2) == 0) ? 1 : -1);
                        int targetZ = (20000 + Engine.random.nextInt(40000)) * ((Engine.random.nextInt(2) == 0) ? 1 : -1);
                        if (stage == 29 || stage == 41) {
                            SceneObject.tempVec.copyFrom(hud.getWorld().getTrackPosition());
                            // Adding the track position and three more times the value gives track
                            // + 4 * target: target 30000 with track 1000 gives 121000.
                            targetX += SceneObject.tempVec.x + targetX * 3;
                            targetY += SceneObject.tempVec.y + targetY * 3;
                            targetZ += SceneObject.tempVec.z + targetZ * 3;
                        }
                        this.onMove(targetX, targetY, targetZ);
                        if (hud.getWorld().hasTargetSet()) {
                            hud.getWorld().getEventSink().post(6, hud.getWorld());
                            hud.getWorld().setTarget((Projectile)null);
                        }
                    }
                    else {
                        // Otherwise the effect ends; once inactive, step does nothing and the
                        // group stays hidden.
                        this.active = false;
                        this.actorGroup.setVisible(false);
                    }
                }
            }
            // tempVec becomes the camera point the group is measured against and turned toward.
            SceneObject.tempVec = Engine.scene.getCamera().transformRotation(SceneObject.tempVec);
            SceneObject.tempVec2.setComponents(this.posX, this.posY, this.posZ);
            SceneObject.tempVec2.differenceInto(SceneObject.tempVec, SceneObject.vec);
            final int distance = SceneObject.vec.length();
            // keep the effect within 28000 units of the camera, shrinking it to match
            if (distance > 28000) {
                // Far away, the group is set 28000 from the camera point along the line to its
                // position and scaled by the same ratio: distance 56000 halves the scale.
                SceneObject.vec.normalize();
                SceneObject.vec.scale(28000);
                SceneObject.vec.add(SceneObject.tempVec);
                this.actorGroup.setPositionVector(SceneObject.vec);
                final int scaled = (int)(28000.0f / distance * this.scale);
                this.actorGroup.setScale(scaled, scaled, scaled);
            }
            else {
                this.actorGroup.setScale(this.scale, this.scale, this.scale);
                this.actorGroup.setPosition(this.posX, this.posY, this.posZ);
            }
            // The rest builds a basis: tempVec points from the group to the camera point, tempVec2
            // is perpendicular to it and the vertical axis, and vec completes the set.
            SceneObject.vec = this.actorGroup.getPosition();
            SceneObject.tempVec.subtract(SceneObject.vec);
            SceneObject.tempVec.normalize();
            SceneObject.vec.setComponents(0, 4096, 0);
            SceneObject.tempVec2 = SceneObject.vec.crossInto(SceneObject.tempVec, SceneObject.tempVec2);
            SceneObject.tempVec2.normalize();
            SceneObject.vec = SceneObject.tempVec2.crossInto(SceneObject.tempVec, SceneObject.vec);
            SceneObject.vec.normalize();
            this.actorGroup.setOrientation(SceneObject.tempVec2, SceneObject.vec, SceneObject.tempVec);
        }
    }

    @Override
    public final Vector3D2 getWorldPosition(final Vector3D2 vec3) {
        // Reports the stored position, not the clamped place where the group may be drawn.
        vec3.x = this.posX;
        vec3.y = this.posY;
        vec3.z = this.posZ;
        return vec3;
    }

}
