package unnamed;

/** Hands HttpTransfer's byte counts to the reply dispatcher, which turns them into a percentage. */
public final class ProgressListener {
    private final MenuScreen menu;

    public ProgressListener(MenuScreen menu) {
        this.menu = menu;
    }

    public final void onProgress(boolean sending, int done, int total) {
        // Passes straight through on the caller's thread.
        menu.updateProgress(sending, done, total);
    }
}
