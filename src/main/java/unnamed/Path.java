package unnamed;

/**
 * The flight screen's state that the ship, the tractor beam and the story cameras share: owner is
 * the loot in tractor range, track the loot being pulled, ghostModel the object the ship docks at,
 * and locked says that the player steers.
 */
public final class Path {
    public Projectile owner, track, ghostModel;
    /**
     * Starts true, so a new flight begins under the player's control.
     */
    public boolean locked = true;

    /** Ends a capture: the tractor lets go. */
    public final void finish() {
        // ghostModel is left as it is.
        owner = null;
        track = null;
    }
}
