package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's fixed data: the 176 items (/data/catalog/items.txt), the 37 ship types
 * (/data/catalog/ships.txt), the story's fixed missions, the model ids of shots, bar persons and
 * scenery, the speakers' face codes, and the names of items and persons. Item n is named by text
 * 568 + n.
 */
public final class ItemCatalog {
    private static Unit[] items;
    private static Player[] templates;
    private static Action[] actions;

    /** Shot model per item id; -1 for none (the beam guns 9 to 11 are drawn without a model). */
    public static final short[] projectileModels = new short[176];
    /** Bar person model per kind; 14224 is the person not yet known. */
    public static final short[] itemModels = { 14225, 14226, 14227, 14228, 14229, 14230, 14231, 14232 };
    /** Bar decor per faction set (0, 1 for the others, 2). */
    public static final short[][] backgroundModels = { { 14240, 14241 }, { 14242, 14243 }, { 14244, 14245 } };
    /** Hangar scenery per faction set: random pieces, then the backdrop and the two fixed pieces. */
    public static final short[][] menuModels = { { 14250, 14251, 14252, 14253, 14254 },
            { 14255, 14256, 14257, 14258, 14259 }, { 14260, 14261, 14262, 14263, 14264 } };
    /** Face codes of the 25 radio speakers ({part, choice per layer}), and of an unknown person. */
    public static final byte[][] images = { { 0, 1, 2, 3, 4 }, { 1, 0, 1, 2, 3 }, { 2, 1, 2, 3, 4 }, { 4, 0, 1, 2, 0 },
            { 6, 1, 2, 3, 0 }, { 7, 0, 1, 0, 1 }, { 10, 1, 2, 3, 4 }, { 0, 5, 6, 7, 8 }, { 1, 4, 3, 5, 9 },
            { 2, 4, 4, 4, 4 }, { 4, 1, 0, 2, 2 }, { 6, 0, 0, 4, 0 }, { 7, 1, 0, 1, 0 }, { 8, 0, 0, 0, 0 },
            { 9, 0, 0, 0, 0 }, { 10, 3, 3, 3, 13 }, { 0, 10, 10, 8, 10 }, { 1, 2, 2, 0, 5 }, { 2, 3, 0, 1, 2 },
            { 11, 1, -1, -1, -1 }, { 3, 1, 1, 1, 1 }, { 4, 1, 1, 0, 1 }, { 6, 1, 1, 1, 0 }, { 10, 0, 1, 2, 7 },
            { 0, 2, 4, 6, 9 } };
    public static final byte[] defaultImage = { 3, 0, 0, 0, 0 };
    /** Ship types flown and sold per faction: races 0 to 7, then pirates (8) and the unknown (9). */
    private static final byte[][] shipTypes = { { 0, 3, 6, 9, 12 }, { 1, 4, 7, 11, 30 }, { 2, 5, 8, 16, 31 },
            { 17, 18, 19, 20, 21 }, { 22, 23, 24, 25, 26 }, { 27, 28, 29, 32, 33 }, { 34, 35, 36, 0, 2 },
            { 9, 16, 20, 27, 35 }, { 10, 1, 4, 7, 17 }, { 14 } };
    private static final String[] syllables = { "ka", "ro", "vin", "da", "mi", "tor", "sa", "len", "gar", "yo",
            "zu", "bel", "an", "ex", "or", "qua", "li", "dun" };

    static {
        for (int i = 0; i < projectileModels.length; i++)
            projectileModels[i] = (short) (i < 20 || (i >= 45 && i < 50) || i == 59 ? 6781 : i < 45 || i == 54 ? 16 + (i & 2) : -1);
        // This must come after the loop, which gives 9 to 11 the model 6781.
        projectileModels[9] = projectileModels[10] = projectileModels[11] = -1;
        // Items are read before the ship types. load can later replace the item table with the
        // server's.
        load(read("/data/catalog/items.txt"));
        int[][][] rows = read(read("/data/catalog/ships.txt"));
        templates = new Player[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int[] r = rows[i][0];
            // The first field of each ship row must hold at least eight numbers, or this throws.
            templates[i] = new Player(i, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
        }
    }

    /** Takes the items from a table in the form of items.txt (also the server's catalog). */
    public static void load(byte[] data) {
        int[][][] rows = read(data);
        Unit[] list = new Unit[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // The nine fixed values become the keys 0 to 8 of the item's key/value table.
            int[] f = rows[i][0];
            // There are 9 key/value pairs (18 slots) plus the numbers after the ninth. For
            // example, 12 numbers give 21 ints. A row with fewer than 9 numbers throws.
            int[] table = new int[f.length + 9];
            for (int k = 0; k < 9; k++) {
                table[2 * k] = k;
                table[2 * k + 1] = f[k];
            }
            System.arraycopy(f, 9, table, 18, f.length - 9);
            // The second and third fields are optional. A missing or empty one passes null.
            list[i] = new Unit(rows[i].length > 1 ? rows[i][1] : null, rows[i].length > 2 ? rows[i][2] : null, table);
        }
        // The list is published only when complete, so readers see either the old table or the
        // whole new one.
        items = list;
    }

    public static Unit[] getItems() {
        return items;
    }

    public static Unit[] getUnits() {
        return items;
    }

    /** The ship types; type 10 is the ship a new game starts with. */
    public static Player[] getTemplates() {
        return templates;
    }

    /** The story's fixed missions: [0] the first flight, given at stage 1. */
    public static Action[] getActions() {
        if (actions == null)
            actions = new Action[] { new Action(0, 0, 78) };
        return actions;
    }

    public static String getName(int id) {
        return Game.strings.getString(568 + id);
    }

    /** The name of a star system picked at random. */
    public static String getName() {
        // The table is built anew on every call. nextInt(22) needs at least 22 avatars.
        new MaterialTable();
        return MaterialTable.getAvatars()[Game.random.nextInt(22)].getName();
    }

    /** A person's name of the race: a first name, and with full a family name after it. */
    public static String makeName(int race, boolean full) {
        StringBuffer name = new StringBuffer();
        // part counts down from 2 (the first name) to 1 (the family name). The space goes only
        // after the first.
        for (int part = full ? 2 : 1; part > 0; part--) {
            int start = name.length();
            // Each part has 2 or 3 syllables.
            for (int i = 2 + Game.random.nextInt(2); i > 0; i--)
                name.append(syllables[(race + Game.random.nextInt(12)) % syllables.length]);
            name.setCharAt(start, Character.toUpperCase(name.charAt(start)));
            if (part > 1)
                name.append(' ');
        }
        return name.toString();
    }

    /** A ship type that the race sells (and flies). */
    public static int pickType(int race) {
        // race must be 0 to 9. Race 9 always gives type 14.
        return shipTypes[race][Game.random.nextInt(shipTypes[race].length)];
    }

    public static int randomModel(int faction) {
        return pickType(faction);
    }

    /** Builds a ship: its hull (model 6700 + type) in the paint of skin, and its engine flames. */
    public static ActorGroup load(int type, int skin) {
        ActorGroup ship = new ActorGroup();
        RenderNode hull = ActorFactory.getGeometry(6700 + type);
        Event paint = ActorFactory.getTexture(1 + skin);
        // A missing hull or paint skips the painting, but the hull (null or not) is still added.
        if (hull != null && paint != null)
            hull.setTexture(paint);
        ship.addChild(hull);
        ship.addChild(ActorFactory.getGeometry(13064));
        ship.addChild(ActorFactory.getGeometry(13065));
        return ship;
    }

    public static ActorGroup getLoadout(int type, int skin) {
        return load(type, skin);
    }

    public static ActorGroup buildActor(int type, int skin) {
        return load(type, skin);
    }

    /** Reads a resource whole. */
    static byte[] read(String path) {
        try {
            InputStream in = ItemCatalog.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // A missing resource makes in null. Any failure throws with only the path, and the
            // stream is left unclosed.
            throw new RuntimeException(path);
        }
    }

    /**
     * Reads a data table: a row per line, ';' between its fields, ',' between the numbers of a
     * field (an empty field is null); a line starting with '#' is a comment.
     */
    static int[][][] read(byte[] data) {
        byte[][] lines = ItemPanel.splitBytes(data, '\n');
        Vector rows = new Vector();
        for (int i = 0; i < lines.length; i++) {
            // Empty lines and lines starting with '#' are skipped, so they leave no row.
            if (lines[i].length == 0 || lines[i][0] == '#')
                continue;
            byte[][] fields = ItemPanel.splitBytes(lines[i], ';');
            int[][] row = new int[fields.length][];
            for (int j = 0; j < fields.length; j++)
                row[j] = fields[j].length == 0 ? null : ItemPanel.parseInts(ItemPanel.splitBytes(fields[j], ','));
            rows.addElement(row);
        }
        int[][][] table = new int[rows.size()][][];
        rows.copyInto(table);
        return table;
    }
}
