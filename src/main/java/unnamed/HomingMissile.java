package unnamed;

/**
 * Draws missiles and steers each one in flight, at its mount's speed, at a target: a guided one
 * at the player's chosen target, the others at the nearest target of the mount's group.
 */
public final class HomingMissile extends Actor {
    private boolean guided;
    /** The target of this frame, chosen on the first tick after reset. */
    private Vector3D2 aim;
    private Vector3D2 way = new Vector3D2();

    public HomingMissile(Body body, RenderNode model, boolean guided) {
        super(body, model);
        this.guided = guided;
    }

    /** Forgets this frame's target. */
    public final void reset() {
        aim = null;
    }

    public final void tick(long dt) {
        for (int i = 0; i < body.life.length; i++) {
            // The target is chosen once per tick cycle, from the first live shot. Every live shot
            // of the body then steers at it. If none is found, aim stays null and the next shot
            // tries again.
            if (body.life[i] > 0 && (aim != null || (aim = choose(body.shots[i])) != null)) {
                aim.differenceInto(body.shots[i], way);
                way.normalize();
                // Each component is scaled by 1000/4096. A component of 4096 becomes 1000.
                body.speeds[i].setComponents(way.x * 1000 >> 12, way.y * 1000 >> 12, way.z * 1000 >> 12);
            }
        }
        super.tick(dt);
    }

    private Vector3D2 choose(Vector3D2 from) {
        LevelScene level = body.getScene();
        if (guided && level != null && level.getWorld() != null && level.getWorld().getTarget() != null)
            return level.getWorld().getTarget().getWorldPosition(new Vector3D2());
        Unit2[] group = body.getGroup();
        Vector3D2 best = null;
        // The first live target always beats MAX_VALUE. With no live target the result is null,
        // and shots keep their speed.
        int bestLength = Integer.MAX_VALUE;
        for (int t = 0; group != null && t < group.length; t++) {
            if (group[t] == null || !group[t].isEnabled() || group[t].isEnergyEmpty())
                continue;
            Vector3D2 p = group[t].matrix.getTranslation();
            // way is reused as scratch. tick overwrites it before use.
            int length = p.differenceInto(from, way).length();
            if (length < bestLength) {
                bestLength = length;
                best = p;
            }
        }
        return best;
    }
}
