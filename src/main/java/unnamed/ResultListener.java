package unnamed;

/** Takes the replies of the score module (ResultSink, Slot). */
public interface ResultListener {
    /**
     * Each call opens with the reply's status.
     */
    void onFlag(int status);
    void onValues(int status, int[] values);
    void onPair(int status, int value);
    void onNames(int status, String[] names, int[] values);
    void onDetails(int status, String[] names, int[] values1, int[] values2);
}
