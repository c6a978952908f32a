package unnamed;

/**
 * The galaxy: the 22 star systems (/data/catalog/systems.txt, system n named by text 1164 + n),
 * their 100 stations (/data/catalog/stations.txt, each named after its system) and the persons
 * always met in a station's bar (/data/catalog/persons.txt). A station is made afresh on each
 * request; the party keeps the ones met.
 */
public final class MaterialTable {
    private static Avatar[] avatars;
    /** Per station: tech rank, ship price change in percent; and its system and number there. */
    private static int[][] stations;
    /**
     * Filled from each system's link list: station id to its system and its number there, sized
     * for the 100 stations.
     */
    private static int[] systemOf = new int[100], numberIn = new int[100];
    private static int[][] persons;

    static {
        // Each file is read in two passes; rows[i][0] holds a system's values, rows[i][1] its
        // station ids, rows[i][2] a further list for the Avatar.
        int[][][] rows = ItemCatalog.read(ItemCatalog.read("/data/catalog/systems.txt"));
        avatars = new Avatar[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int[] r = rows[i][0];
            avatars[i] = new Avatar(i, Game.strings.getString(1164 + i), r[0], r[1] != 0, r[2], r[3], r[4], r[5], r[6],
                    r[7], new int[] { r[8], r[9], r[10] }, rows[i][1], rows[i][2], null);
            // A station id listed by two systems ends up with the later one.
            for (int j = 0; j < rows[i][1].length; j++) {
                systemOf[rows[i][1][j]] = i;
                // Numbers start at 1, so a system's first station is named with " 1".
                numberIn[rows[i][1][j]] = j + 1;
            }
        }
        rows = ItemCatalog.read(ItemCatalog.read("/data/catalog/stations.txt"));
        stations = new int[rows.length][];
        for (int i = 0; i < rows.length; i++)
            stations[i] = rows[i][0];
        rows = ItemCatalog.read(ItemCatalog.read("/data/catalog/persons.txt"));
        persons = new int[rows.length][];
        for (int i = 0; i < rows.length; i++)
            persons[i] = rows[i][0];
    }

    public static Avatar[] getAvatars() {
        return avatars;
    }

    public static Avatar[] getItems() {
        return avatars;
    }

    /** The station with this id: its name, id, system, tech rank and ship price change. */
    public final Unit3 getUnit(int id) {
        // An id no system lists gets system 0 and number 0 from the array defaults.
        return new Unit3(avatars[systemOf[id]].getName() + " " + numberIn[id], id, systemOf[id], stations[id][0],
                stations[id][1]);
    }

    /** The station a seed of 0 to 99 picks (the menu's background scene). */
    public final Unit3 createMaterial(int seed) {
        // The seed is the station id itself, so seeds outside 0 to 99 throw
        // ArrayIndexOutOfBoundsException.
        return getUnit(seed);
    }

    /** The stations of a system, in its link order. */
    public static Unit3[] getUnitsFor(Avatar system) {
        int[] ids = system.getLinks();
        Unit3[] units = new Unit3[ids.length];
        for (int i = 0; i < ids.length; i++)
            units[i] = new MaterialTable().getUnit(ids[i]);
        return units;
    }

    /** The persons always met in their station's bar, with new names for a new game. */
    public static ItemInfo[] getSprites() {
        ItemInfo[] list = new ItemInfo[persons.length];
        for (int i = 0; i < list.length; i++) {
            int[] p = persons[i];
            // p[1] is the person's station, so systemOf gives its system; the same p[2] goes to
            // both the name and the face code.
            list[i] = new ItemInfo(p[0], ItemCatalog.makeName(p[2], true), p[1], systemOf[p[1]], p[2], p[3] != 0, p[4], p[5],
                    p[6]);
            // The face code is kept as the person's data, which SaveData writes with the person.
            list[i].setData(FaceSprites.generateFaceCode(p[3] != 0, p[2]));
        }
        return list;
    }
}
