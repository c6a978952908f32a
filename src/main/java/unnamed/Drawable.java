/*
 * Implemented by objects that advance by an elapsed time in tick.
 */
package unnamed;

public interface Drawable {
    void tick(long dt);
}
