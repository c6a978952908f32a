/*
 * Loads localized strings from per-language resources and serves them by a single integer id.
 * setLanguage picks the resource folder, loads the main string block at once and resets the lazily
 * filled groups. getString maps an id to a block; for the group-backed ranges it loads a whole
 * resource file the first time any of its entries is asked for. Each resource is read as a run of
 * DataInputStream UTF strings until the target array is full. All state is static and shared,
 * including scratch indices that getString overwrites on every call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class LanguageStrings {
    private static String[] strings;
    private static String[] extraStrings;
    private static String[] shipNames;
    private static String[] itemNames;
    private static String[] medalNames;
    /**
     * One row per entry in groupSizes; the rows stay null until initTables gives each one its
     * size.
     */
    private static String[][] tables;
    private static int language;
    private static String langPath;
    /**
     * Scratch values shared across calls: localIndex is the offset within a block, while
     * tableIndex and entryIndex locate a group entry.
     */
    private static int localIndex;
    private static int tableIndex;
    private static int entryIndex;
    public static final short[] propertyNameIds;
    public static final short[] bonusIds;
    public static final short[] tipIds;
    public static final short[] slotIds;
    public static final short[] fleetIds;
    public static final short[] sizeCodes;
    public static final short[] rankIds;
    public static final short[] jobDoneIds;
    public static final short[] jobFailedIds;
    private static final int[] groupSizes;
    
    /**
     * Language ids 0 to 8 each add a folder; any other id leaves the bare base path, so later
     * loads look directly under it.
     */
    public final void setLanguage(final int languageId) {
        LanguageStrings.langPath = "/data/lang/";
        LanguageStrings.language = languageId;
        switch (languageId) {
            case 0: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "de/";
                break;
            }
            case 1: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "en/";
                break;
            }
            case 2: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "es/";
                break;
            }
            case 3: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "fr/";
                break;
            }
            case 4: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "it/";
                break;
            }
            case 5: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "cz/";
                break;
            }
            case 6: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "ru/";
                break;
            }
            case 7: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "pl/";
                break;
            }
            case 8: {
                LanguageStrings.langPath = String.valueOf(LanguageStrings.langPath) + "pt/";
                break;
            }
        }
        // Only the main block's file name depends on the language, and only ids 0 and 6 use their
        // own name; every other language reads the en file inside its own folder.
        if (LanguageStrings.language == 0) {
            this.loadStrings(LanguageStrings.strings, "de");
        }
        else if (LanguageStrings.language == 6) {
            this.loadStrings(LanguageStrings.strings, "ru");
        }
        else {
            this.loadStrings(LanguageStrings.strings, "en");
        }
        // Runs after the main load, so each group and name block is emptied and reloads from the
        // new folder on its next use.
        initTables();
    }
    
    /**
     * Fills target in place from langPath + name + ".lang". If the resource is missing or the file
     * is short, the stream throws, and every slot becomes the error marker, including slots
     * already read. The close in finally swallows its own failure.
     */
    private void loadStrings(final String[] target, final String name) {
        DataInputStream dataInputStream = null;
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(String.valueOf(LanguageStrings.langPath) + name + ".lang");
            dataInputStream = new DataInputStream(resourceAsStream);
            for (int i = 0; i < target.length; ++i) {
                target[i] = dataInputStream.readUTF();
            }
        }
        catch (Exception ex) {
            for (int j = 0; j < target.length; ++j) {
                target[j] = "<ERROR|LANG>";
            }
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex) {
            }
        }
    }
    
    /** The name the station and the bar read a string by (Game.texts). */
    public final String getText(final int id) {
        return getString(id);
    }

    public final String getString(final int id) {
        if (id < 1197) {
            return LanguageStrings.strings[id];
        }
        if (id < 422) {
            return LanguageStrings.extraStrings[id];
        }
        if (id < 444) {
            LanguageStrings.localIndex = id - 422;
            // The block loads as a whole when the requested entry is still null, so one lookup
            // fills every ship name. A file that failed leaves error markers, which are not null
            // and so are never retried.
            if (LanguageStrings.shipNames[LanguageStrings.localIndex] == null) {
                this.loadStrings(LanguageStrings.shipNames, "ships");
            }
            return LanguageStrings.shipNames[LanguageStrings.localIndex];
        }
        if (id < 606) {
            LanguageStrings.localIndex = id - 444;
            if (LanguageStrings.itemNames[LanguageStrings.localIndex] == null) {
                this.loadStrings(LanguageStrings.itemNames, "items");
            }
            return LanguageStrings.itemNames[LanguageStrings.localIndex];
        }
        if (id < 654) {
            LanguageStrings.localIndex = id - 606;
            if (LanguageStrings.medalNames[LanguageStrings.localIndex] == null) {
                this.loadStrings(LanguageStrings.medalNames, "medals");
            }
            return LanguageStrings.medalNames[LanguageStrings.localIndex];
        }
        // Find the table holding this index and the entry within it
        LanguageStrings.localIndex = id - 654;
        // Walks the running total of group sizes: for a localIndex of 16 the total passes 12 and
        // then reaches 17, so the entry is 16 - 12 = 4 in table 1, whose file is named "1".
        LanguageStrings.tableIndex = 0;
        for (int i = 0; i < LanguageStrings.groupSizes.length; ++i) {
            LanguageStrings.tableIndex += LanguageStrings.groupSizes[i];
            if (LanguageStrings.localIndex < LanguageStrings.tableIndex) {
                LanguageStrings.entryIndex = LanguageStrings.localIndex - (LanguageStrings.tableIndex - LanguageStrings.groupSizes[i]);
                LanguageStrings.tableIndex = i;
                break;
            }
        }
        // Table rows must already exist, so setLanguage or initTables has to run before the first
        // group lookup.
        if (LanguageStrings.tables[LanguageStrings.tableIndex][LanguageStrings.entryIndex] == null) {
            this.loadStrings(LanguageStrings.tables[LanguageStrings.tableIndex], new StringBuffer().append(LanguageStrings.tableIndex).toString());
        }
        return LanguageStrings.tables[LanguageStrings.tableIndex][LanguageStrings.entryIndex];
    }
    
    static {
        // The name blocks match their id ranges: 22 ship, 162 item and 48 medal entries, plus 47
        // group rows to match groupSizes.
        LanguageStrings.strings = new String[1197];
        LanguageStrings.extraStrings = new String[422];
        LanguageStrings.shipNames = new String[22];
        LanguageStrings.itemNames = new String[162];
        LanguageStrings.medalNames = new String[48];
        LanguageStrings.tables = new String[47][];
        LanguageStrings.language = Game.defaultLanguage;
        propertyNameIds = new short[] { 156, 156, 156, 36, 35, 35, 35, 35, 35, 49, 41, 52, 53, 56, 42, 58, 51, 52, 59, 43, 57, 55, 44, 57, 52, 54, 57, 44, 45, 46, 58, 47, 48, 57, 52, 68 };
        bonusIds = new short[] { 111, 295, 274, 78, 129, 217, 71, 145, 296, 62, 297 };
        tipIds = new short[] { 305, 306, 307, 308, 311, 313, 314, 319, 320, 322, 323 };
        slotIds = new short[] { 7, 8, 9, 15 };
        fleetIds = new short[] { 164, 165, 166, 167, 168, 168, 169, 170, 171, 172, 173, 174, 175, 176 };
        sizeCodes = new short[] { 388, 388, 388, 388, 388, 388, 388, 388, 388, 388, 388, 388, 388, 372, 373, 388, 374, 388, 375, 388, 376, 376, 388, 377, 378, 388, 388, 388, 379, 388, 388, 388, 380, 381, 382, 383, 384, 388, 385, 388, 386, 388, 388, 387, 388 };
        rankIds = new short[] { 200, 201, 202, 203, 204 };
        jobDoneIds = new short[] { 194, 195, 196, 197, 198 };
        jobFailedIds = new short[] { 205, 206, 207, 208, 209 };
        // Sizes of the 47 group files in file-name order; together they hold 427 entries.
        groupSizes = new int[] { 12, 5, 1, 2, 8, 5, 5, 5, 5, 6, 8, 17, 19, 9, 9, 4, 9, 12, 8, 12, 14, 9, 3, 14, 19, 9, 27, 5, 4, 13, 6, 17, 2, 9, 4, 7, 2, 10, 2, 4, 8, 6, 12, 12, 7, 9, 32 };
    }
    
    /**
     * Allocates fresh arrays instead of clearing the old ones, so strings loaded earlier are
     * dropped.
     */
    public static void initTables() {
        for (int i = 0; i < LanguageStrings.tables.length; ++i) {
            LanguageStrings.tables[i] = new String[LanguageStrings.groupSizes[i]];
        }
        LanguageStrings.shipNames = new String[22];
        LanguageStrings.itemNames = new String[162];
        LanguageStrings.medalNames = new String[48];
    }
}
