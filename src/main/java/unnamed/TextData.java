/*
 * Holds the online module's user-facing strings in one array indexed by id: get returns the entry
 * at that position, and getString forwards to get.
 */
package unnamed;

/** The online module's strings, by id (ServerMessageHandler, GameContext; ShopScreen's full-version notices). */
public final class TextData {
    /**
     * The array position is the id, so an entry must not be inserted or removed without shifting
     * every later id. Ids 0, 33, 34 and 36 hold null, and id 38 is the last.
     */
    private static final String[] TEXTS = {
        null,
        "The phone does not allow going online.",
        "Please wait...",
        "The request failed.",
        "Online",
        "Log in",
        "Make an account",
        "Enter an activation key",
        "Back up the saved game",
        "Get the saved game back",
        "Buy the full version",
        "Name",
        "Password",
        "E-mail",
        "This name is taken.",
        "Names and passwords may not hold & or %.",
        "This e-mail address is not valid.",
        "This activation key is not valid.",
        "Wrong name or password.",
        "Key",
        "Log in, or make an account, to go on online.",
        "You are logged in.",
        "Your game is saved on the server.",
        "Your saved game is back: continue it from the main menu.",
        "There is no saved game on the server.",
        "The game could not be saved on the server.",
        "The full version costs #CT. Your balance: #CB.",
        "Thank you. The full version is being loaded.",
        "Get an activation key by SMS",
        "The SMS could not be sent.",
        "OK",
        "Back",
        "Send",
        null, null,
        "This item comes with the full version only.",
        null,
        "This offer comes with the full version only.",
        "Go online to get the full version?",
    };

    /**
     * Returns null for an id with no text. An id below 0 or above 38 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String get(int id) {
        return TEXTS[id];
    }

    /**
     * Gives the same result as get for every id, including null and the exception.
     */
    public static String getString(int id) {
        return get(id);
    }
}
