/*
 * Checked exception type that carries an optional message text.
 */
package unnamed;

public final class GameException extends Exception {
    public GameException(String message) {
        super(message);
    }

    public GameException() {
    }
}
