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
 * snapshot), 4 the sound choice, 5 the unlock flag (1 once the full version's content came).
 * A snapshot is written field by field; the objects in it (ship, cargo, stations, missions,
 * persons) each once, later mentions of the same object as a back-reference.
 */
public final class SaveData {
    private DataOutputStream out;
    private DataInputStream in;
    private final Vector objects = new Vector();

    /** Writes a slot: the bytes if given, else the object (a snapshot, or ints), else the one value. */
    public final void load(int value, byte[] bytes, Object obj, int slot) {
        if (bytes == null)
            bytes = obj instanceof GameState ? write((GameState) obj) : pack(obj != null ? (int[]) obj : new int[] { value });
        try {
            RecordStore rs = RecordStore.openRecordStore("slot" + slot, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(bytes, 0, bytes.length);
            else
                rs.setRecord(1, bytes, 0, bytes.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves what is live into the slot: the game (3, on docking) or the sound choice (4). */
    public final void select(int slot) {
        load(0, null, slot == 3 ? (Object) capture() : settings(), slot);
    }

    public final boolean isSet(int slot) {
        byte[] b = bytes(slot);
        return b != null && b.length > 0;
    }

    /** The ints of a slot, or null if it holds none. */
    public final int[] read(int slot) {
        try {
            in = new DataInputStream(new ByteArrayInputStream(bytes(slot)));
            return ints(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The record of a slot, or null. */
    public final byte[] bytes(int slot) {
        try {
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
        GameState s = (GameState) save.parse(save.bytes(3));
        if (s != null)
            s.apply();
        return s != null;
    }

    /** The sound choice as slot 4 holds it. */
    static int[] settings() {
        return new int[] { Game.soundOn ? 1 : 0 };
    }

    static byte[] write(GameState s) {
        SaveData save = new SaveData();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        save.out = new DataOutputStream(bytes);
        try {
            save.fields(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    private static byte[] pack(int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SaveData save = new SaveData();
        save.out = new DataOutputStream(bytes);
        try {
            save.ints(values);
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    /** The live game as a snapshot: what GameState.apply() puts back. */
    static GameState capture() {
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
        s.unlockIndices = GameState2.unlockIndices;
        return s;
    }

    /** Writes (out set) or reads (in set) each field of a snapshot, in one order. */
    private void fields(GameState s) throws IOException {
        s.player = (Player) obj(s.player);
        s.party = (Unit3[]) objs(s.party, 3);
        s.selectedUnit = (Unit3) obj(s.selectedUnit);
        s.secondaryAction = (Action) obj(s.secondaryAction);
        s.primaryAction = (Action) obj(s.primaryAction);
        s.world = (GameWorld) obj(s.world);
        s.enemies = (Enemy[]) objs(s.enemies, 6);
        s.effects = (Effect[]) objs(s.effects, 7);
        s.sprites = (ItemInfo[]) objs(s.sprites, 5);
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
        s.unlockIndices = ints(s.unlockIndices);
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
        int n = num(v == null ? -1 : v.length);
        if (out == null)
            v = n < 0 ? null : new int[n];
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
        if (out != null && v != null)
            out.write(v);
        else if (out == null && n >= 0)
            in.readFully(v = new byte[n]);
        return v;
    }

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
        if (!bool(v != null))
            return null;
        if (out == null)
            return in.readUTF();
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
            kind = v == null ? 0 : v == Action.EMPTY ? 9 : objects.indexOf(v) >= 0 ? 10
                    : v instanceof Unit ? 1 : v instanceof Player ? 2 : v instanceof Unit3 ? 3 : v instanceof Action ? 4
                    : v instanceof ItemInfo ? 5 : v instanceof Enemy ? 6 : v instanceof Effect ? 7 : 8;
            out.writeByte(kind);
            if (kind == 10)
                out.writeShort(objects.indexOf(v));
            else if (kind > 0 && kind < 9)
                objects.addElement(v);
        } else {
            kind = in.readByte();
            v = null;
        }
        switch (kind) {
            case 9: return Action.EMPTY;
            case 10: return out != null ? v : objects.elementAt(in.readShort());
            case 1: {
                Unit u = (Unit) v;
                int[] a = ints(u == null ? null : new int[] { u.getId(), u.getAmount(), u.getCount(), u.getReserve(), u.getStock(), u.isFlagged() ? 1 : 0 });
                if (u == null) {
                    u = (Unit) made(ItemCatalog.getItems()[a[0]].copyWith(a[1], a[2]));
                    u.setReserve(a[3]);
                    u.setStock(a[4]);
                    u.setFlagged(a[5] == 1);
                }
                return u;
            }
            case 2: {
                Player p = (Player) v;
                int[] a = ints(p == null ? null : new int[] { p.getType(), p.getRawHullPoints(), p.getBaseMass(), p.getMaxMass(),
                        p.getSlotCount(0), p.getSlotCount(1), p.getSlotCount(2), p.getSlotCount(3), p.getSlotLoad(),
                        Float.floatToIntBits(p.getMassFactor() * 100f) });
                if (p == null) {
                    p = (Player) made(new Player(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], Float.intBitsToFloat(a[9])));
                    p.setSlotLoad(a[8]);
                }
                Unit[] equipment = (Unit[]) objs(p.getEquipment(), 1);
                Unit[] fitted = (Unit[]) objs(p.getFittedEquipment(), 1);
                if (out == null) {
                    p.setEquipment(equipment);
                    if (fitted != null)
                        p.setFittedEquipment(fitted);
                }
                return p;
            }
            case 3: {
                Unit3 t = (Unit3) v;
                String name = str(t == null ? null : t.getName());
                int[] a = ints(t == null ? null : new int[] { t.getType(), t.getLevel(), t.getCost(), t.getCount() });
                if (t == null)
                    t = (Unit3) made(new Unit3(name, a[0], a[1], a[2], a[3]));
                Unit[] entries = (Unit[]) objs(t.getEntries(), 1);
                Player[] details = (Player[]) objs(t.getDetails(), 2);
                ItemInfo[] traits = (ItemInfo[]) objs(t.getTraits(), 5);
                if (out == null) {
                    t.setEntries(entries);
                    t.setDetails(details);
                    t.setTraits(traits);
                }
                return t;
            }
            case 4: {
                Action c = (Action) v;
                String text = str(c == null ? null : c.getText()), label = str(c == null ? null : c.getLabel());
                byte[] data = bytes(c == null ? null : c.getData());
                int[] a = ints(c == null ? null : new int[] { c.getType(), c.getSize(), c.getCount(), c.getLevel(), c.getFlags(),
                        c.getIndex(), c.isFlagged() ? 1 : 0, c.isSent() ? 1 : 0, c.isReady() ? 1 : 0, c.getOffsetX(),
                        c.getOffsetY(), c.getPriority(), c.isActive() ? 1 : 0 });
                if (c == null) {
                    c = (Action) made(new Action(a[0], text, data, a[1], a[2], a[3], a[4]));
                    c.setIndex(a[5]);
                    if (a[6] == 1)
                        c.setFlagged(true);
                    c.markSent(a[7] == 1);
                    c.setReady(a[8] == 1);
                    c.setOffset(a[9], a[10]);
                    c.setPriority(a[11]);
                    c.setActive(a[12] == 1);
                    c.setLabel(label);
                }
                ItemInfo handler = (ItemInfo) obj(c.getHandler());
                if (out == null)
                    c.setHandler(handler);
                return c;
            }
            case 5: {
                ItemInfo f = (ItemInfo) v;
                String[] s = strs(f == null ? null : new String[] { f.getName(), f.getTag(), f.getLabel(), f.caption, f.altName, f.thirdName });
                byte[] data = bytes(f == null ? null : f.getData());
                int[] a = ints(f == null ? null : new int[] { f.getKind(), f.getLevel(), f.getWidth(), f.getHeight(), f.isSolid() ? 1 : 0,
                        f.getOffsetA(), f.getOffsetB(), f.getRadius(), f.getFrame(), f.getLayer(), f.getDelay(), f.getCellX(),
                        f.getCellY(), f.isSelected() ? 1 : 0, f.isVisible() ? 1 : 0, f.nameCount, f.enabled ? 1 : 0,
                        f.enabledDrawState ? 1 : 0 });
                if (f == null) {
                    f = (ItemInfo) made(new ItemInfo(a[0], s[0], a[1], a[2], a[3], a[4] == 1, a[5], a[6], a[7]));
                    f.setTag(s[1]);
                    if (s[2] != null)
                        f.setLabel(s[2]);
                    f.caption = s[3];
                    f.altName = s[4];
                    f.thirdName = s[5];
                    f.setData(data);
                    f.setFrame(a[8]);
                    f.setLayer(a[9]);
                    f.setDelay(a[10]);
                    f.setCell(a[11], a[12], a[7]);
                    f.setSelected(a[13] == 1);
                    f.setVisible(a[14] == 1);
                    f.nameCount = a[15];
                    f.enabled = a[16] == 1;
                    f.enabledDrawState = a[17] == 1;
                }
                Action handler = (Action) obj(f.getHandler());
                if (out == null)
                    f.setHandler(handler);
                return f;
            }
            case 6: {
                Enemy e = (Enemy) v;
                int[] a = ints(e == null ? null : new int[] { e.getStageIndex(), e.capacity, e.total, e.retries, e.time, e.cleared ? 1 : 0 });
                if (e == null) {
                    e = (Enemy) made(new Enemy(a[0]));
                    e.capacity = a[1];
                    e.total = a[2];
                    e.retries = a[3];
                    e.time = a[4];
                    e.cleared = a[5] == 1;
                }
                e.counts = ints(e.counts);
                e.label = str(e.label);
                return e;
            }
            case 7: {
                Effect f = (Effect) v;
                String name = str(f == null ? null : f.name);
                int[] a = ints(f == null ? null : new int[] { f.id, f.width, f.height });
                return f != null ? f : made(new Effect(a[0], name, a[1], a[2]));
            }
            case 8: {
                GameWorld w = (GameWorld) v;
                int[] a = ints(w == null ? null : w.getValues());
                if (w == null)
                    (w = (GameWorld) made(new GameWorld())).setValues(a);
                return w;
            }
        }
        return null;
    }

    /** Takes a read object into the list that back-references point into. */
    private Object made(Object o) {
        objects.addElement(o);
        return o;
    }
}
