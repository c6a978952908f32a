/*
 * Holds a snapshot of game progress in public fields that callers fill in; apply() then pushes
 * every value into the static state of GameState2, Game, PathUtils and Settings. Arrays and object
 * references are handed over by assignment, so after apply the static state and this object share
 * the same arrays. apply sets flags to null at its end, so a second call hands null to
 * PathUtils.setFlags. toString gives a short tab-aligned summary of a few progress values.
 */
package unnamed;

public final class GameState
{
    public Player player;
    public Unit3 selectedUnit;
    public Action secondaryAction;
    public Action primaryAction;
    public GameWorld world;
    /**
     * enemies, effects, sprites, names and the arrays down to types go into the GameState2 fields
     * of the same names in apply, by reference; flagBytes is the one that goes to a field with a
     * different name.
     */
    public Enemy[] enemies;
    public Effect[] effects;
    public ItemInfo[] sprites;
    public String[] names;
    public int stateCode;
    public int tickCount;
    public byte[] rawBytes;
    public int selectedIndex;
    public boolean[] unlocked;
    public int[] timers;
    public int[] ids;
    public byte[] flagBytes;
    public byte[] types;
    public String label;
    public int[] settingValues;
    /**
     * Sized to 100 by the constructor and passed to PathUtils in apply; it has no link to
     * flagBytes, which becomes GameState2.flags.
     */
    public boolean[] flags;
    public int credits;
    public int rating;
    public int kills;
    public int missionCount;
    public int level;
    public int lastWorth;
    public long playTime;
    public long startTime;
    public long endTime;
    public int misses;
    public int escapes;
    public int counter;
    public int pending;
    public Unit3[] party;
    public int delay;
    public int stationsVisited;
    public int stage;
    public int targetId;
    public int targetIndex;
    public int phase;
    public int idleCounter;
    public boolean[] seenA;
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    public boolean[] learned;
    public int recordCount;
    public boolean[] seenB;
    public boolean[] discovered;
    public int spawnCount;
    public long nextEvent;
    
    public int bonusE;
    public int bonusF;
    public int bonusG;
    public int bonusH;
    public int bonusI;
    public int bonusJ;
    public int bonusK;
    public int bonusL;
    public int bonusM;
    public int bonusN;
    /**
     * option1 through option27 each copy straight into the Game field of the same name in apply,
     * and all start false.
     */
    public boolean option1 = false;
    public boolean option2 = false;
    public boolean option3 = false;
    public boolean option4 = false;
    public boolean option5 = false;
    public boolean option6 = false;
    public boolean option7 = false;
    public boolean option8 = false;
    public boolean option9 = false;
    public boolean option10 = false;
    public boolean option11 = false;
    public boolean option12 = false;
    public boolean option13 = false;
    public boolean option14 = false;
    public boolean option15 = false;
    public boolean option16 = false;
    public boolean option17 = false;
    public boolean option18 = false;
    public boolean option19 = false;
    public boolean option20 = false;
    public boolean option21 = false;
    public boolean option22 = false;
    public boolean option23 = false;
    public boolean option24 = false;
    public boolean option25 = false;
    public boolean option26 = false;
    public boolean option27 = false;
    
    /**
     * Only flags, seenA, seenB, learned and discovered get arrays here (100, 11, 11, 22 and 22
     * entries); every other array and object field stays null until a caller sets it, and apply
     * passes such nulls on as they are.
     */
    public GameState() {
        this.flags = new boolean[100];
        this.seenA = new boolean[11];
        this.seenB = new boolean[11];
        this.learned = new boolean[22];
        this.discovered = new boolean[22];
        this.endTime = 0L;
        this.startTime = 0L;
    }
    
    public final void apply() {
        // GameState2 is reset before anything is written into it, so every value set below lands
        // on top of the reset state.
        GameState2.resetGame();
        PathUtils.setFlags(this.flags);
        GameState2.setMaxScoreValue(this.lastWorth);
        GameState2.setScore(this.credits);
        GameState2.setEnergy(this.rating);
        GameState2.setElapsedTime(this.playTime);
        GameState2.setKillCount(this.kills);
        GameState2.setTurnCount(this.missionCount);
        GameState2.setLevelValue(this.level);
        GameState2.setMaxScoreValue(this.lastWorth);
        GameState2.setMissCount(this.misses);
        GameState2.setEscapes(this.escapes);
        GameState2.setCounter(this.counter);
        GameState2.setPending(this.pending);
        GameState2.setDelay(this.delay);
        // stationsVisited is restored through setGuard.
        GameState2.setGuard(this.stationsVisited);
        // These four go straight into GameState2 fields rather than through setters.
        GameState2.targetId = this.targetId;
        GameState2.targetIndex = this.targetIndex;
        GameState2.phase = this.phase;
        GameState2.idleCounter = this.idleCounter;
        GameState2.setStage(this.stage);
        GameState2.setSecondaryAction(this.secondaryAction);
        GameState2.setPrimaryAction(this.primaryAction);
        GameState2.setParty(this.party);
        GameState2.seenA = this.seenA;
        GameState2.seenB = this.seenB;
        GameState2.bonusA = this.bonusA;
        GameState2.bonusB = this.bonusB;
        GameState2.bonusC = this.bonusC;
        GameState2.bonusD = this.bonusD;
        GameState2.learned = this.learned;
        GameState2.recordCount = this.recordCount;
        GameState2.discovered = this.discovered;
        GameState2.spawnCount = this.spawnCount;
        GameState2.nextEvent = this.nextEvent;
        GameState2.bonusE = this.bonusE;
        GameState2.bonusF = this.bonusF;
        GameState2.bonusG = this.bonusG;
        GameState2.bonusH = this.bonusH;
        GameState2.bonusI = this.bonusI;
        GameState2.bonusJ = this.bonusJ;
        GameState2.bonusK = this.bonusK;
        GameState2.bonusL = this.bonusL;
        GameState2.bonusM = this.bonusM;
        GameState2.bonusN = this.bonusN;
        // Settings are reset first; when settingValues is null the reset values stay in place.
        Settings.reset();
        if (this.settingValues != null)
            Settings.load(this.settingValues);
        GameState2.setPlayer(this.player);
        GameState2.setSelectedUnit(this.selectedUnit);
        // The current action is always reset to EMPTY, not restored from the save.
        GameState2.setCurrentAction(Action.EMPTY);
        GameState2.world = this.world;
        GameState2.enemies = this.enemies;
        GameState2.effects = this.effects;
        GameState2.sprites = this.sprites;
        GameState2.names = this.names;
        GameState2.stateCode = this.stateCode;
        GameState2.tickCount = this.tickCount;
        GameState2.rawBytes = this.rawBytes;
        GameState2.selectedIndex = this.selectedIndex;
        GameState2.unlocked = this.unlocked;
        GameState2.timers = this.timers;
        GameState2.ids = this.ids;
        // The byte array flagBytes goes to GameState2.flags; the boolean flags array already went
        // to PathUtils above.
        GameState2.flags = this.flagBytes;
        GameState2.types = this.types;
        Game.option1 = this.option1;
        Game.option2 = this.option2;
        Game.option3 = this.option3;
        Game.option4 = this.option4;
        Game.option5 = this.option5;
        Game.option6 = this.option6;
        Game.option7 = this.option7;
        Game.option8 = this.option8;
        Game.option9 = this.option9;
        Game.option10 = this.option10;
        Game.option11 = this.option11;
        Game.option12 = this.option12;
        Game.option13 = this.option13;
        Game.option14 = this.option14;
        Game.option15 = this.option15;
        Game.option16 = this.option16;
        Game.option17 = this.option17;
        Game.option18 = this.option18;
        Game.option19 = this.option19;
        Game.option20 = this.option20;
        Game.option21 = this.option21;
        Game.option22 = this.option22;
        Game.option23 = this.option23;
        Game.option24 = this.option24;
        Game.option25 = this.option25;
        Game.option26 = this.option26;
        Game.option27 = this.option27;
        GameState2.endTime = this.endTime;
        GameState2.startTime = this.startTime;
        // PathUtils keeps the array it was given; only this object's reference is dropped.
        this.flags = null;
    }
    
    /**
     * Formats playTime through TimeFormat.formatHms and lists level, credits, rating, kills,
     * missionCount, lastWorth and stationsVisited one per line, with a blank line after credits.
     */
    public final String toString() {
        return (
                ("Playing time: \t\t" + TimeFormat.formatHms(this.playTime) + "\n")
                        + "Level: \t\t" + this.level + "\n"
                        + "Credits: \t\t" + this.credits + "\n" + "\n"
                        + "Rating: \t\t" + this.rating + "\n"
                        + "Kills: \t\t" + this.kills + "\n"
                        + "MissionCount: \t\t" + this.missionCount + "\n"
                        + "LastWorth: \t\t" + this.lastWorth + "\n"
                        + "StationsVisited: \t\t" + this.stationsVisited + "\n"
        );
    }
}
