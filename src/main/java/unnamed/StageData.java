package unnamed;

/**
 * The mission log's text for each story stage 0 to 44 (its "#" is the target station). The texts
 * 1099 to 1109 tell the kinds of objective: meet, dock, mine, fit out, take jobs, wait, fit a
 * launcher, deliver ore, escort, get away and hunt.
 */
public final class StageData {
    /**
     * Indexed by stage: 45 entries for stages 0 to 44, each one of the texts 1099 to 1109.
     */
    public static final short[] missionTextIds = { 1099, 1100, 1101, 1100, 1101, 1100, 1102, 1099, 1100, 1100,
            1100, 1100, 1100, 1103, 1099, 1100, 1099, 1100, 1104, 1104, 1105, 1099, 1100, 1100, 1099, 1104, 1099,
            1100, 1099, 1099, 1104, 1100, 1100, 1106, 1100, 1100, 1107, 1108, 1099, 1100, 1109, 1099, 1108, 1100,
            1100 };
}
