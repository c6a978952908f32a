/*
 * Stores the game's data in MIDP record stores, one store named "slot" plus the slot number, each
 * holding its value as record 1, and turns a GameState snapshot or an int array into bytes and
 * back. Saving goes capture() to write() to load(); continuing goes bytes() to parse() to
 * GameState.apply(), as resume() does for slot 3. One instance works in one direction: write() and
 * pack() give a fresh instance an output stream, read() and parse() set the input stream, and each
 * private helper tests which stream is set to choose between writing and reading. The same
 * fields() code drives both directions, so the byte layout is the order in which it visits the
 * fields. Objects reached more than once are written once, then by their index in the objects
 * list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The game's record store (the online code's PageLoader): numbered slots, a record store each.
 * 0 the session key, 1 the session code, 2 the activation code, 3 the saved game (a GameState
 * snapshot), 4 the settings that a login, a new account and an accepted activation key write, 5 the
 * unlock flag (1 once the full version's content came).
 * A snapshot is written field by field; the objects in it (ship, cargo, stations, missions,
 * persons) each once, later mentions of the same object as a back-reference.
 */
public final class SaveData {
    /**
     * Only one of these is set for a round of reading or writing, and out being null is what tells
     * every helper to read. On an instance made with new SaveData() and never given out, such as
     * the one load() runs on, both start null.
     */
    private DataOutputStream out;
    private DataInputStream in;
    /**
     * Objects already written or read, in order of first appearance; a back-reference (kind 10) is
     * an index into it, so the two sides agree only if both add each object at the same point. The
     * list is never cleared, so each snapshot needs a fresh instance.
     */
    private final Vector objects = new Vector();

    /** Writes a slot: the bytes if given, else the object (a snapshot, or ints), else the one value. */
    public final void load(int value, byte[] bytes, Object obj, int slot) {
        // Precedence: given bytes go in as they are, a GameState becomes a snapshot, any other
        // object is cast to an int array, and with no object the single value is packed as a
        // one-element array. Example: load(1, null, null, 5) stores pack({1}), the int length 1
        // followed by the int 1, eight bytes in all.
        if (bytes == null)
            bytes = obj instanceof GameState ? write((GameState) obj) : pack(obj != null ? (int[]) obj : new int[] { value });
        try {
            // true creates the store on first use.
            RecordStore rs = RecordStore.openRecordStore("slot" + slot, true);
            // The first record added to a new store gets id 1, so later saves overwrite record 1
            // instead of adding more records.
            if (rs.getNumRecords() == 0)
                rs.addRecord(bytes, 0, bytes.length);
            else
                rs.setRecord(1, bytes, 0, bytes.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failure of the store is only printed: the caller is not told, and the slot keeps
            // its old record or none.
            e.printStackTrace();
        }
    }

    /** Saves the live game into the slot (3, on docking). */
    public final void save(int slot) {
        // The int value is unused here, since capture() always returns an object.
        load(0, null, capture(), slot);
    }

    public final boolean isSet(int slot) {
        // A missing store makes bytes() return null, so false covers both a slot never written and
        // an empty record.
        byte[] b = bytes(slot);
        return b != null && b.length > 0;
    }

    /** The ints of a slot, or null if it holds none. */
    public final int[] read(int slot) {
        // A missing slot gives null bytes, and the ByteArrayInputStream constructor throws on
        // null, which lands in the catch; a record shorter than its length prefix fails inside
        // ints() and also gives null.
        try {
            in = new DataInputStream(new ByteArrayInputStream(bytes(slot)));
            // ints() reads here because this instance has no out: first the length, where -1 means
            // no array, then the values.
            return ints(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The record of a slot, or null. */
    public final byte[] bytes(int slot) {
        try {
            // false means opening a slot that was never written throws, and the catch turns that
            // into null.
            RecordStore rs = RecordStore.openRecordStore("slot" + slot, false);
            byte[] b = rs.getRecord(1);
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /** A snapshot from its bytes, or null if they hold none. */
    public final Object parse(byte[] data) {
        try {
            in = new DataInputStream(new ByteArrayInputStream(data));
            // A new snapshot is filled in place; fields() reads because only in is set. Any
            // exception, including null data or data cut short, gives null rather than a
            // half-filled snapshot.
            GameState s = new GameState();
            fields(s);
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /** Continues the saved game; false if there is none. */
    public static boolean resume() {
        SaveData save = new SaveData();
        // parse(null) returns null through its catch, so a missing slot 3 needs no check of its
        // own.
        GameState s = (GameState) save.parse(save.bytes(3));
        if (s != null)
            s.apply();
        return s != null;
    }

    /** The sound choice, which a login, a new account and an accepted activation key write into slot 4. */
    static int[] settings() {
        return new int[] { Game.soundOn ? 1 : 0 };
    }

    static byte[] write(GameState s) {
        // A fresh instance, so its objects list starts empty and back-reference indices count from
        // 0 for this snapshot.
        SaveData save = new SaveData();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        save.out = new DataOutputStream(bytes);
        try {
            save.fields(s);
        } catch (IOException e) {
            // An IOException here, such as writeUTF refusing a string whose encoding exceeds 65535
            // bytes, is only printed, and the bytes written before it are still returned.
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    private static byte[] pack(int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SaveData save = new SaveData();
        save.out = new DataOutputStream(bytes);
        try {
            // Writes the length, then each value: {0} becomes the ints 1 and 0.
            save.ints(values);
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    /** The live game as a snapshot: what GameState.apply() puts back. */
    static GameState capture() {
        // The order of assignments here does not matter; fields() alone fixes the layout, so a new
        // value must be added both here and in fields() to be saved.
        GameState s = new GameState();
        s.player = GameState2.getPlayer();
        s.selectedUnit = GameState2.getSelectedUnit();
        s.secondaryAction = GameState2.getSecondaryAction();
        s.primaryAction = GameState2.getPrimaryAction();
        s.world = GameState2.getGameWorld();
        s.enemies = GameState2.getEnemies();
        s.effects = GameState2.getEffects();
        s.sprites = GameState2.getSprites();
        s.names = GameState2.getNames();
        s.stateCode = GameState2.stateCode;
        s.tickCount = GameState2.tickCount;
        s.rawBytes = GameState2.rawBytes;
        s.selectedIndex = GameState2.selectedIndex;
        s.unlocked = GameState2.getUnlocked();
        s.timers = GameState2.timers;
        s.ids = GameState2.ids;
        s.flagBytes = GameState2.flags;
        s.types = GameState2.types;
        s.settingValues = Settings.getValues();
        s.flags = PathUtils.getFlags();
        s.credits = GameState2.getScore();
        s.rating = GameState2.getEnergy();
        s.kills = GameState2.getKills();
        s.missionCount = GameState2.getTurns();
        s.level = GameState2.getLevel();
        s.lastWorth = GameState2.getMaxScore();
        s.playTime = GameState2.getElapsedTime();
        s.startTime = GameState2.startTime;
        s.endTime = GameState2.endTime;
        s.misses = GameState2.getMisses();
        s.escapes = GameState2.getEscapes();
        s.counter = GameState2.getCounter();
        s.pending = GameState2.getPending();
        s.party = GameState2.getParty();
        s.delay = GameState2.getDelay();
        s.stationsVisited = GameState2.getHits();
        s.stage = GameState2.getStage();
        s.targetId = GameState2.targetId;
        s.targetIndex = GameState2.targetIndex;
        s.phase = GameState2.phase;
        s.idleCounter = GameState2.idleCounter;
        s.seenA = GameState2.seenA;
        s.bonusA = GameState2.bonusA;
        s.bonusB = GameState2.bonusB;
        s.bonusC = GameState2.bonusC;
        s.bonusD = GameState2.bonusD;
        s.learned = GameState2.learned;
        s.recordCount = GameState2.recordCount;
        s.seenB = GameState2.seenB;
        s.discovered = GameState2.discovered;
        s.spawnCount = GameState2.spawnCount;
        s.nextEvent = GameState2.nextEvent;
        s.bonusE = GameState2.bonusE;
        s.bonusF = GameState2.bonusF;
        s.bonusG = GameState2.bonusG;
        s.bonusH = GameState2.bonusH;
        s.bonusI = GameState2.bonusI;
        s.bonusJ = GameState2.bonusJ;
        s.bonusK = GameState2.bonusK;
        s.bonusL = GameState2.bonusL;
        s.bonusM = GameState2.bonusM;
        s.bonusN = GameState2.bonusN;
        s.option1 = Game.option1;
        s.option2 = Game.option2;
        s.option3 = Game.option3;
        s.option4 = Game.option4;
        s.option5 = Game.option5;
        s.option6 = Game.option6;
        s.option7 = Game.option7;
        s.option8 = Game.option8;
        s.option9 = Game.option9;
        s.option10 = Game.option10;
        s.option11 = Game.option11;
        s.option12 = Game.option12;
        s.option13 = Game.option13;
        s.option14 = Game.option14;
        s.option15 = Game.option15;
        s.option16 = Game.option16;
        s.option17 = Game.option17;
        s.option18 = Game.option18;
        s.option19 = Game.option19;
        s.option20 = Game.option20;
        s.option21 = Game.option21;
        s.option22 = Game.option22;
        s.option23 = Game.option23;
        s.option24 = Game.option24;
        s.option25 = Game.option25;
        s.option26 = Game.option26;
        s.option27 = Game.option27;
        return s;
    }

    /** Writes (out set) or reads (in set) each field of a snapshot, in one order. */
    private void fields(GameState s) throws IOException {
        // The order of these calls is the file format: reading must visit the same fields with the
        // same helpers as writing did, so adding, removing or retyping a field changes the layout
        // and older saves no longer read back. The player ship comes first, so it and its items
        // get the lowest indices in objects.
        s.player = (Player) obj(s.player);
        // The party's stations are written in full here, so a later field that holds one of the
        // same station objects costs only a back-reference.
        s.party = (Unit3[]) objs(s.party, 3);
        s.selectedUnit = (Unit3) obj(s.selectedUnit);
        s.secondaryAction = (Action) obj(s.secondaryAction);
        s.primaryAction = (Action) obj(s.primaryAction);
        s.world = (GameWorld) obj(s.world);
        s.enemies = (Enemy[]) objs(s.enemies, 6);
        s.effects = (Effect[]) objs(s.effects, 7);
        s.sprites = (ItemInfo[]) objs(s.sprites, 5);
        // Each string carries its own presence flag, so null entries survive the round trip.
        s.names = strs(s.names);
        s.rawBytes = bytes(s.rawBytes);
        s.unlocked = bools(s.unlocked);
        s.timers = ints(s.timers);
        s.ids = ints(s.ids);
        s.flagBytes = bytes(s.flagBytes);
        s.types = bytes(s.types);
        s.label = str(s.label);
        s.settingValues = ints(s.settingValues);
        s.flags = bools(s.flags);
        s.seenA = bools(s.seenA);
        s.learned = bools(s.learned);
        s.seenB = bools(s.seenB);
        s.discovered = bools(s.discovered);
        // num() has an int and a long overload; the field's declared type picks which, and with it
        // whether 4 or 8 bytes are used, so turning a field from int to long shifts everything
        // after it.
        s.playTime = num(s.playTime);
        s.startTime = num(s.startTime);
        s.endTime = num(s.endTime);
        s.nextEvent = num(s.nextEvent);
        s.stateCode = num(s.stateCode);
        s.tickCount = num(s.tickCount);
        s.selectedIndex = num(s.selectedIndex);
        s.credits = num(s.credits);
        s.rating = num(s.rating);
        s.kills = num(s.kills);
        s.missionCount = num(s.missionCount);
        s.level = num(s.level);
        s.lastWorth = num(s.lastWorth);
        s.misses = num(s.misses);
        s.escapes = num(s.escapes);
        s.counter = num(s.counter);
        s.pending = num(s.pending);
        s.delay = num(s.delay);
        s.stationsVisited = num(s.stationsVisited);
        s.stage = num(s.stage);
        s.targetId = num(s.targetId);
        s.targetIndex = num(s.targetIndex);
        s.phase = num(s.phase);
        s.idleCounter = num(s.idleCounter);
        s.recordCount = num(s.recordCount);
        s.spawnCount = num(s.spawnCount);
        s.bonusA = num(s.bonusA);
        s.bonusB = num(s.bonusB);
        s.bonusC = num(s.bonusC);
        s.bonusD = num(s.bonusD);
        s.bonusE = num(s.bonusE);
        s.bonusF = num(s.bonusF);
        s.bonusG = num(s.bonusG);
        s.bonusH = num(s.bonusH);
        s.bonusI = num(s.bonusI);
        s.bonusJ = num(s.bonusJ);
        s.bonusK = num(s.bonusK);
        s.bonusL = num(s.bonusL);
        s.bonusM = num(s.bonusM);
        s.bonusN = num(s.bonusN);
        // Each boolean takes one byte.
        s.option1 = bool(s.option1);
        s.option2 = bool(s.option2);
        s.option3 = bool(s.option3);
        s.option4 = bool(s.option4);
        s.option5 = bool(s.option5);
        s.option6 = bool(s.option6);
        s.option7 = bool(s.option7);
        s.option8 = bool(s.option8);
        s.option9 = bool(s.option9);
        s.option10 = bool(s.option10);
        s.option11 = bool(s.option11);
        s.option12 = bool(s.option12);
        s.option13 = bool(s.option13);
        s.option14 = bool(s.option14);
        s.option15 = bool(s.option15);
        s.option16 = bool(s.option16);
        s.option17 = bool(s.option17);
        s.option18 = bool(s.option18);
        s.option19 = bool(s.option19);
        s.option20 = bool(s.option20);
        s.option21 = bool(s.option21);
        s.option22 = bool(s.option22);
        s.option23 = bool(s.option23);
        s.option24 = bool(s.option24);
        s.option25 = bool(s.option25);
        s.option26 = bool(s.option26);
        s.option27 = bool(s.option27);
    }

    // Each helper writes its value and hands it back, or reads one.

    private int[] ints(int[] v) throws IOException {
        // When writing, the real length goes out, or -1 for null; when reading, num() ignores its
        // argument and returns the stored length. Example: {3, 5} is written as 2, 3, 5, and
        // reading allocates an array of 2 and fills it.
        int n = num(v == null ? -1 : v.length);
        // On the write side v is kept and returned as it is, so the caller's assignment leaves the
        // field unchanged.
        if (out == null)
            v = n < 0 ? null : new int[n];
        // A negative n skips the loop, so a null array is never indexed.
        for (int i = 0; i < n; i++)
            v[i] = num(v[i]);
        return v;
    }

    private boolean[] bools(boolean[] v) throws IOException {
        int n = num(v == null ? -1 : v.length);
        if (out == null)
            v = n < 0 ? null : new boolean[n];
        for (int i = 0; i < n; i++)
            v[i] = bool(v[i]);
        return v;
    }

    private byte[] bytes(byte[] v) throws IOException {
        int n = num(v == null ? -1 : v.length);
        // The raw bytes follow the length unencoded; on read, readFully throws an EOFException if
        // fewer than n bytes remain.
        if (out != null && v != null)
            out.write(v);
        else if (out == null && n >= 0)
            in.readFully(v = new byte[n]);
        return v;
    }

    /**
     * DataOutputStream writes big-endian, so 1 becomes the four bytes 0, 0, 0, 1.
     */
    private int num(int v) throws IOException {
        if (out == null)
            return in.readInt();
        out.writeInt(v);
        return v;
    }

    private boolean bool(boolean v) throws IOException {
        if (out == null)
            return in.readBoolean();
        out.writeBoolean(v);
        return v;
    }

    private long num(long v) throws IOException {
        if (out == null)
            return in.readLong();
        out.writeLong(v);
        return v;
    }

    private String str(String v) throws IOException {
        // A one-byte presence flag comes first; on read, the flag taken from the stream, not v !=
        // null, decides.
        if (!bool(v != null))
            return null;
        if (out == null)
            return in.readUTF();
        // writeUTF puts a two-byte length before the modified UTF-8 text.
        out.writeUTF(v);
        return v;
    }

    private String[] strs(String[] v) throws IOException {
        int n = num(v == null ? -1 : v.length);
        if (out == null)
            v = n < 0 ? null : new String[n];
        for (int i = 0; i < n; i++)
            v[i] = str(v[i]);
        return v;
    }

    private Object[] objs(Object[] v, int kind) throws IOException {
        int n = num(v == null ? -1 : v.length);
        // The array gets the element type the caller casts to: 1 items, 2 ships, 3 stations, 5
        // persons, 6 blueprint progress; any other kind gives an Effect array, which kind 7 uses.
        // A plain Object array would make the cast at the call site fail.
        if (out == null)
            v = n < 0 ? null : kind == 1 ? new Unit[n] : kind == 2 ? new Player[n] : kind == 3 ? new Unit3[n]
                    : kind == 5 ? new ItemInfo[n] : kind == 6 ? (Object[]) new Enemy[n] : new Effect[n];
        for (int i = 0; i < n; i++)
            v[i] = obj(v[i]);
        return v;
    }

    /**
     * An object of the snapshot: 0 none, 9 the empty mission, 10 and an index one written
     * before, else its kind (1 item, 2 ship, 3 station, 4 mission, 5 person, 6 blueprint
     * progress, 7 finished blueprint, 8 standing) and its fields.
     */
    private Object obj(Object v) throws IOException {
        int kind;
        if (out != null) {
            // The checks run in order and the first match wins: the shared empty mission is tested
            // before the lookup, so it is never added to objects and reads back as the same
            // Action.EMPTY constant, and an object seen before gets kind 10 before its class is
            // looked at.
            if (v == null)
                kind = 0;
            else if (v == Action.EMPTY)
                kind = 9;
            else if (objects.indexOf(v) >= 0)
                kind = 10;
            else if (v instanceof Unit)
                kind = 1;
            else if (v instanceof Player)
                kind = 2;
            else if (v instanceof Unit3)
                kind = 3;
            else if (v instanceof Action)
                kind = 4;
            else if (v instanceof ItemInfo)
                kind = 5;
            else if (v instanceof Enemy)
                kind = 6;
            else if (v instanceof Effect)
                kind = 7;
            else
                kind = 8;
            // A new object is added to objects before its fields are written, matching made() on
            // the read side, which runs after the object's own ints and strings but before any
            // nested object; since those hold no objects, both sides give each object the same
            // index.
            out.writeByte(kind);
            // writeShort stores the index in two bytes and readShort reads it signed, so only
            // indices up to 32767 come back as written.
            if (kind == 10)
                out.writeShort(objects.indexOf(v));
            else if (kind > 0 && kind < 9)
                objects.addElement(v);
        } else {
            // On read the kind comes from the stream, and v is cleared so every case builds a new
            // object instead of using the argument.
            kind = in.readByte();
            v = null;
        }
        switch (kind) {
            case 9: return Action.EMPTY;
            // On write v is the object already described; on read the stored index picks the
            // object built earlier.
            case 10: return out != null ? v : objects.elementAt(in.readShort());
            case 1: {
                Unit item = (Unit) v;
                // Six ints: catalog id, amount, count, reserve, stock and flag. Reading rebuilds
                // the item from the catalog entry with that id, so saves depend on ItemCatalog
                // keeping its ids.
                int[] values = ints(item == null ? null : new int[] { item.getId(), item.getAmount(),
                        item.getCount(), item.getReserve(), item.getStock(), item.isFlagged() ? 1 : 0 });
                if (item == null) {
                    item = (Unit) made(ItemCatalog.getItems()[values[0]].copyWith(values[1], values[2]));
                    item.setReserve(values[3]);
                    item.setStock(values[4]);
                    item.setFlagged(values[5] == 1);
                }
                return item;
            }
            case 2: {
                Player ship = (Player) v;
                // Ten ints: type, raw hull points, base mass, max mass, four slot counts, slot
                // load, and the mass factor times 100 carried as float bits inside an int.
                int[] values = ints(ship == null ? null : new int[] { ship.getType(), ship.getRawHullPoints(),
                        ship.getBaseMass(), ship.getMaxMass(), ship.getSlotCount(0), ship.getSlotCount(1),
                        ship.getSlotCount(2), ship.getSlotCount(3), ship.getSlotLoad(),
                        Float.floatToIntBits(ship.getMassFactor() * 100f) });
                if (ship == null) {
                    ship = (Player) made(new Player(values[0], values[1], values[2], values[3], values[4],
                            values[5], values[6], values[7], Float.intBitsToFloat(values[9])));
                    ship.setSlotLoad(values[8]);
                }
                // The ship is registered, written or made, before its equipment, so an item held
                // by it and by another list later costs one back-reference.
                Unit[] equipment = (Unit[]) objs(ship.getEquipment(), 1);
                Unit[] fitted = (Unit[]) objs(ship.getFittedEquipment(), 1);
                // Only the read side sets the lists; fitted equipment is left as the constructor
                // made it when none was saved.
                if (out == null) {
                    ship.setEquipment(equipment);
                    if (fitted != null)
                        ship.setFittedEquipment(fitted);
                }
                return ship;
            }
            case 3: {
                Unit3 station = (Unit3) v;
                // The name comes before the ints because the constructor needs it on read.
                String name = str(station == null ? null : station.getName());
                int[] values = ints(station == null ? null : new int[] { station.getType(), station.getLevel(),
                        station.getCost(), station.getCount() });
                if (station == null)
                    station = (Unit3) made(new Unit3(name, values[0], values[1], values[2], values[3]));
                // The station's contents follow, items, ships and persons, each list through
                // objs(); a person already written elsewhere becomes a back-reference.
                Unit[] entries = (Unit[]) objs(station.getEntries(), 1);
                Player[] details = (Player[]) objs(station.getDetails(), 2);
                ItemInfo[] traits = (ItemInfo[]) objs(station.getTraits(), 5);
                if (out == null) {
                    station.setEntries(entries);
                    station.setDetails(details);
                    station.setTraits(traits);
                }
                return station;
            }
            case 4: {
                Action mission = (Action) v;
                // Text, label and data come before the 13 ints; on read the flag is only set when
                // 1, leaving the constructor's value otherwise.
                String text = str(mission == null ? null : mission.getText());
                String label = str(mission == null ? null : mission.getLabel());
                byte[] data = bytes(mission == null ? null : mission.getData());
                int[] values = ints(mission == null ? null : new int[] { mission.getType(), mission.getSize(),
                        mission.getCount(), mission.getLevel(), mission.getFlags(), mission.getIndex(),
                        mission.isFlagged() ? 1 : 0, mission.isSent() ? 1 : 0, mission.isReady() ? 1 : 0,
                        mission.getOffsetX(), mission.getOffsetY(), mission.getPriority(),
                        mission.isActive() ? 1 : 0 });
                if (mission == null) {
                    mission = (Action) made(new Action(values[0], text, data, values[1], values[2], values[3],
                            values[4]));
                    mission.setIndex(values[5]);
                    if (values[6] == 1)
                        mission.setFlagged(true);
                    mission.markSent(values[7] == 1);
                    mission.setReady(values[8] == 1);
                    mission.setOffset(values[9], values[10]);
                    mission.setPriority(values[11]);
                    mission.setActive(values[12] == 1);
                    mission.setLabel(label);
                }
                // A mission and its person may point at each other; both are registered before
                // their handler is visited, so the cycle ends in a back-reference instead of
                // recursing.
                ItemInfo handler = (ItemInfo) obj(mission.getHandler());
                if (out == null)
                    mission.setHandler(handler);
                return mission;
            }
            case 5: {
                ItemInfo person = (ItemInfo) v;
                // Six strings, each possibly null, then the data bytes, then 18 ints.
                String[] texts = strs(person == null ? null : new String[] { person.getName(), person.getTag(),
                        person.getLabel(), person.caption, person.altName, person.thirdName });
                byte[] data = bytes(person == null ? null : person.getData());
                int[] values = ints(person == null ? null : new int[] { person.getKind(), person.getLevel(),
                        person.getWidth(), person.getHeight(), person.isSolid() ? 1 : 0, person.getOffsetA(),
                        person.getOffsetB(), person.getRadius(), person.getFrame(), person.getLayer(),
                        person.getDelay(), person.getCellX(), person.getCellY(), person.isSelected() ? 1 : 0,
                        person.isVisible() ? 1 : 0, person.nameCount, person.enabled ? 1 : 0,
                        person.enabledDrawState ? 1 : 0 });
                if (person == null) {
                    person = (ItemInfo) made(new ItemInfo(values[0], texts[0], values[1], values[2], values[3],
                            values[4] == 1, values[5], values[6], values[7]));
                    person.setTag(texts[1]);
                    // The label is only set when one was saved, so otherwise the constructor's
                    // label stays.
                    if (texts[2] != null)
                        person.setLabel(texts[2]);
                    person.caption = texts[3];
                    person.altName = texts[4];
                    person.thirdName = texts[5];
                    person.setData(data);
                    person.setFrame(values[8]);
                    person.setLayer(values[9]);
                    person.setDelay(values[10]);
                    // The third argument is the radius, values[7], the same value already passed
                    // to the constructor.
                    person.setCell(values[11], values[12], values[7]);
                    person.setSelected(values[13] == 1);
                    person.setVisible(values[14] == 1);
                    person.nameCount = values[15];
                    person.enabled = values[16] == 1;
                    person.enabledDrawState = values[17] == 1;
                }
                Action handler = (Action) obj(person.getHandler());
                if (out == null)
                    person.setHandler(handler);
                return person;
            }
            case 6: {
                Enemy progress = (Enemy) v;
                int[] values = ints(progress == null ? null : new int[] { progress.getStageIndex(),
                        progress.capacity, progress.total, progress.retries, progress.time,
                        progress.cleared ? 1 : 0 });
                if (progress == null) {
                    progress = (Enemy) made(new Enemy(values[0]));
                    progress.capacity = values[1];
                    progress.total = values[2];
                    progress.retries = values[3];
                    progress.time = values[4];
                    progress.cleared = values[5] == 1;
                }
                // These two are visited on both sides once the object exists; on write the
                // assignment puts back the same value.
                progress.counts = ints(progress.counts);
                progress.label = str(progress.label);
                return progress;
            }
            case 7: {
                Effect blueprint = (Effect) v;
                String name = str(blueprint == null ? null : blueprint.name);
                int[] values = ints(blueprint == null ? null : new int[] { blueprint.id, blueprint.width,
                        blueprint.height });
                // A finished blueprint has no nested objects, so it is registered right after its
                // fields.
                return blueprint != null ? blueprint : made(new Effect(values[0], name, values[1], values[2]));
            }
            case 8: {
                GameWorld standing = (GameWorld) v;
                // The whole standing is one int array; a saved null array reads back as null and
                // is handed to setValues.
                int[] values = ints(standing == null ? null : standing.getValues());
                if (standing == null)
                    (standing = (GameWorld) made(new GameWorld())).setValues(values);
                return standing;
            }
        }
        // Kind 0 and any byte outside 1 to 10 give null.
        return null;
    }

    /** Takes a read object into the list that back-references point into. */
    private Object made(Object o) {
        // Called on the read side right after construction, in the same order as the write side's
        // addElement, so kind 10 indices point at the same objects.
        objects.addElement(o);
        return o;
    }
}
