/*
 * Keeps one game's whole running state in static fields: score and counters, the player, a
 * three-slot party, a two-slot action queue, enemies, effects, and per-index flag tables.
 * resetGame rebuilds this state, gives the player starting equipment and queues the first scripted
 * action. advanceStage then moves through a fixed script by raising stage and installing a new
 * primary action. pickAction is polled to find a queued action whose condition now holds, and
 * selectUnit adds a unit to the party, builds its inventory, picks the current action and may move
 * the target. The static initializers and resetGame must run before pickAction, selectUnit or
 * advanceStage, because those methods read the queue slots, the player and the unit sentinel
 * without null checks.
 */
package unnamed;

import java.util.Vector;

/**
 * All state is static, so every caller shares a single game; nothing here depends on an instance.
 */
public final class GameState2 {
    /**
     * points backs getScore, addScore and setScore; advanceStage adds 40000 to it at stage 45.
     */
    private static int points, energy;
    private static long elapsedTime;
    /**
     * level and maxScore are raised together by updateMaxScore; resetGame sets them back to 1 and
     * 15. hits is also written by setGuard, and stage selects the advanceStage case and the
     * game-over test (stage above 44).
     */
    private static int kills, turns, level = 1, maxScore, hits, misses, escapes, counter, pending, delay, stage;
    public static GameWorld world;
    private static Player player;
    private static Action currentAction;
    /**
     * Slot 0 holds the primary action, which setPrimaryAction flags, and slot 1 holds the
     * secondary one. pickAction and selectUnit read both slots, so neither may hold null.
     */
    private static Action[] actionQueue;
    private static Unit3 currentUnit;
    /**
     * Slots are filled from index 2 downward at first; once slot 0 is taken, the newest unit
     * enters at index 0 and the others shift up.
     */
    private static Unit3[] party = new Unit3[3];
    public static Enemy[] enemies;
    /**
     * The avatar that PathUtils caches for the selected unit's level, set by setSelectedUnit; it
     * is null when that lookup finds nothing.
     */
    private static Avatar currentTemplate;
    /**
     * labels and values are parallel arrays that setSelectedUnit fills by link position of
     * currentTemplate.
     */
    private static String[] labels;
    private static int[] values;
    /**
     * Grows through addEffect; resetGame sets it back to null.
     */
    public static Effect[] effects;
    public static ItemInfo[] sprites;
    public static String[] names;

    /**
     * Merges an enemy into effects by (stage index, time). A matching entry gets the enemy's
     * capacity added, otherwise the first null slot is reused, and only when there is no free slot does the
     * array grow by one.
     */
    public static void addEffect(Enemy enemy) {
        // newSize ends up as the slot for the new effect: 0 when the array is first made, or the
        // old length after growth. For example, a full array of 2 non-matching entries is copied
        // into one of length 3, and the effect goes to index 2.
        int newSize = 0;
        if (effects == null) {
            effects = new Effect[1];
        } else {
            for (int i = 0; i < effects.length; ++i) {
                // An entry matches when its id equals the enemy's stage index and its width equals
                // enemy.time; the match adds the enemy's capacity to height and creates no new
                // entry.
                if (effects[i] != null && effects[i].id == enemy.getStageIndex() && effects[i].width == enemy.time) {
                    effects[i].height += enemy.getCapacity();
                    return;
                }
            }
            for (int j = 0; j < effects.length; ++j) {
                if (effects[j] == null) {
                    effects[j] = new Effect(enemy);
                    return;
                }
            }
            // Growth happens only after both scans fail: nothing matched and no slot was null.
            final Effect[] temp = new Effect[effects.length + 1];
            for (int k = 0; k < effects.length; ++k) {
                temp[newSize++] = effects[k];
            }
            effects = null;
            effects = temp;
        }
        // Reached by the first-allocation path (index 0) and by the growth path (the old length);
        // the two early returns skip it.
        effects[newSize] = new Effect(enemy);
    }

    public static Effect[] getEffects() {
        return effects;
    }

    public static byte[] rawBytes;

    public static boolean[] getUnlocked() {
        return unlocked;
    }

    /**
     * Sets entry i to true; i must lie in 0..21, the size the static initializer gives unlocked.
     */
    public static void unlock(int i, boolean v) {
        unlocked[i] = true;
    }

    public static boolean[] unlocked;

    static {
        GameState2.actionQueue = new Action[2];
        // 22 entries, matching the bound of the random draw in selectUnit's retargeting loop.
        unlocked = new boolean[22];
    }
    public static int stateCode;
    public static int tickCount;
    public static int selectedIndex;
    /** The station screen's picked slot, row and column; -1 when it is left. */
    public static int activeSlot, activeRow, activeColumn;

    public static Unit3[] getParty() {
        return party;
    }

    public static void setParty(Unit3[] party2) {
        party = party2;
    }

    /**
     * Per-item tables that resetGame reallocates with 176 entries each.
     */
    public static int[] timers;
    public static int[] ids;
    public static byte[] flags;
    public static byte[] types;
    /**
     * maxEnergy, maxMoves and maxHealth are read from the player at the end of resetGame, after
     * the starting equipment is placed.
     */
    public static int maxEnergy;
    public static int maxMoves;
    public static int maxHealth;
    /**
     * Copied from elapsedTime each time selectUnit is given a unit other than the emptyUnit
     * sentinel.
     */
    public static long lastElapsed;
    /**
     * Sentinel unit made in the static initializer. selectUnit skips party and inventory work for
     * it, and isSelectedUnitDifferent compares the selected unit's name against it.
     */
    public static Unit3 emptyUnit;

    /**
     * The result goes into party, the selected unit, currentAction and possibly targetId and
     * targetIndex. The sentinel still runs the action pick and the retargeting steps.
     */
    public static void selectUnit(final Unit3 unit) {
        // Identity comparison, so only the sentinel object itself is skipped, not another unit
        // with the same name.
        if (unit != GameState2.emptyUnit) {
            // The match is by name, and the stored party member, not the argument, becomes the
            // selected unit; no new inventory is made for it.
            final Unit3 member = findUnitInParty(unit);
            if (member != null) {
                setSelectedUnit(member);
            } else if (GameState2.party[0] == null) {
                for (int i = 2; i >= 0; --i) {
                    if (GameState2.party[i] == null) {
                        GameState2.party[i] = unit;
                        setSelectedUnit(unit);
                        break;
                    }
                }
            } else {
                // With slot 0 taken, slots 0 and 1 move to 1 and 2, the unit in slot 2 is dropped,
                // and the new unit takes slot 0.
                for (int j = 2; j > 0; --j) {
                    GameState2.party[j] = GameState2.party[j - 1];
                }
                GameState2.party[0] = unit;
                setSelectedUnit(unit);
            }
            // A unit that was not in the party yet gets a freshly generated inventory
            if (member == null) {
                // Used only for createTraits at the end of this block.
                final ItemCalculator calc = new ItemCalculator();
                Unit[] items = null;
                // Type 78 gets a fixed kit of catalog entries 0, 22 and 55 up to stage 6; from
                // stage 7 on it is rolled like any other unit.
                if (unit.getType() == 78 && GameState2.stage < 7) {
                    (items = new Unit[3])[0] = ItemCatalog.getItems()[0].copyWith(1, 0);
                    items[1] = ItemCatalog.getItems()[22].copyWith(1, 0);
                    items[2] = ItemCatalog.getItems()[55].copyWith(1, 0);
                } else {
                    final Vector tempItems = new Vector();
                    final Unit[] allItems = ItemCatalog.getItems();
                    new MaterialTable();
                    final Avatar[] data = MaterialTable.getAvatars();
                    // The cost sets a band for rolled items: minXp is half the cost, or 1 when the
                    // cost is below 4. Cost 9 gives 4..9, and cost 3 gives 1..3.
                    final int xp = unit.getCost();
                    int minXp = xp / 2;
                    if (xp < 4) {
                        minXp = 1;
                    }
                    // In stages 17 to 24, a 40 percent roll adds a copy of catalog item 68 first;
                    // this draw happens before the reseed below.
                    if (GameState2.stage > 16 && GameState2.stage < 25 && Game.random.nextInt(100) < 40) {
                        tempItems.addElement(allItems[68].copy());
                    }
                    // Reseeding from the clock gives each call a fresh roll for the loop that
                    // follows.
                    Game.random.setSeed(System.currentTimeMillis());
                    for (int i2 = 0; i2 < allItems.length; ++i2) {
                        final Unit item = allItems[i2];
                        boolean forceAdd = false;
                        // When the item's lookup(36) equals the unit type, the item skips every
                        // filter and the chance roll below.
                        if (unit.getType() == item.lookup(36)) {
                            forceAdd = true;
                        }
                        final int subType = item.getSubType();
                        // Ids 132 to 153 form a group from which only id 132 plus the unit's level
                        // can pass; a unit of level 3 can receive only id 135.
                        final boolean bonusItem = item.getId() >= 132 && item.getId() < 154;
                        // Items that are not forced must have no primary, must not be catalog
                        // index 175 or 164, must have a subtype no higher than the cost and a
                        // nonzero min value and count, and, if lookup(35) is 1, the avatar at the
                        // unit's level must have level 1.
                        if (forceAdd || item.getPrimary() == null && i2 != 175 && i2 != 164
                                && subType <= unit.getCost() && item.getMinValue() != 0 && item.getCount() != 0
                                && (item.lookup(35) != 1 || data[unit.getLevel()].getLevel() == 1)
                                && (!bonusItem || item.getId() == 132 + unit.getLevel())) {
                            final int val = item.getMinValue();
                            // The min value works as a percent chance, so 30 passes on draws
                            // 0..29. Group items skip the cost band but still roll; forced items
                            // skip both.
                            if (forceAdd || (bonusItem || subType <= xp && subType >= minXp)
                                    && Game.random.nextInt(100) < val) {
                                final int power = data[item.getCountValue()].getPower();
                                final int speed = data[item.getCountValue()].getSpeed();
                                // base compares the avatar at the unit's level with the avatar at
                                // the item's count value, and it scales the amount of kind 4
                                // items.
                                final int base = PathUtils.proximityScore(data[unit.getLevel()].getPower(), data[unit.getLevel()].getSpeed(), power, speed);
                                // The amount starts in 5..19. Kind 4 with base above 50 is
                                // multiplied by max(1, (base-50)/50*20): base 75 gives a factor of
                                // 10, so 50..190. Kind 1, and kind 4 at base 50 or less, keep
                                // 5..19. All other kinds become max(1, upgrade/5), which is 1..3.
                                int upgrade = 5 + Game.random.nextInt(15);
                                if (item.getKind() == 4 || item.getKind() == 1) {
                                    if (item.getKind() == 4 && base > 50) {
                                        upgrade *= MathUtil.max(1, (int) ((base - 50) / 50.0f * 20.0f));
                                    }
                                } else {
                                    upgrade = MathUtil.max(1, upgrade / 5);
                                }
                                final Unit eq = item.withAmount(upgrade);
                                tempItems.addElement(eq);
                            }
                        }
                    }
                    // Copies the Vector into an array, which has length 0 when nothing was rolled.
                    items = new Unit[tempItems.size()];
                    for (int i = 0; i < items.length; ++i) {
                        items[i] = (Unit) tempItems.elementAt(i);
                    }
                }
                // The entries are stored on the unit before createItems and createTraits receive
                // it.
                unit.setEntries(items);
                unit.setDetails(ItemCalculator.createItems(unit));
                unit.setTraits(calc.createTraits(unit));
            }
            lastElapsed = GameState2.elapsedTime;
        }
        // The first queued action that fits this unit wins. A repeating type 25 aimed at targetId
        // wins outright. Otherwise the first action targeting this unit, with a type outside 8,
        // 13, 14, 16 and 19, ends the search. A non-repeating type 11 ends it without being taken,
        // which leaves EMPTY.
        GameState2.currentAction = Action.EMPTY;
        for (int j = 0; j < GameState2.actionQueue.length; ++j) {
            if (GameState2.actionQueue[j] != null) {
                if (GameState2.actionQueue[j].isFlagged() && GameState2.actionQueue[j].getType() == 25 && unit.getType() == GameState2.targetId) {
                    GameState2.currentAction = GameState2.actionQueue[j]; break;
                }
                if (GameState2.actionQueue[j].getLevel() == unit.getType() && GameState2.actionQueue[j].getType() != 8 && GameState2.actionQueue[j].getType() != 19 && GameState2.actionQueue[j].getType() != 16 && GameState2.actionQueue[j].getType() != 14 && GameState2.actionQueue[j].getType() != 13) {
                    if (GameState2.actionQueue[j].isFlagged() || GameState2.actionQueue[j].getType() != 11) {
                        GameState2.currentAction = GameState2.actionQueue[j]; break;
                    }
                    break;
                }
            }
        }
        // From stage 32 on, each selection of a unit other than the primary target counts toward
        // idleCounter. Only every 11th such call picks a new random unlocked index, skipping 10
        // and 15, and then a random linked id from it. This loop spins forever if no allowed index
        // is unlocked; while the current action is aimed at targetId, the target stays.
        if (!isGameOver() && GameState2.stage >= 32 && unit.getType() != GameState2.actionQueue[0].getLevel()) {
            if (++idleCounter <= 10) {
                return;
            }
            idleCounter = 0;
            boolean picked = false;
            while (!picked) {
                // The bound 22 matches unlocked's length; indices 10 and 15 are refused even when
                // unlocked.
                int randIdx = Game.random.nextInt(22);
                if (unlocked[randIdx] && randIdx != 10 && randIdx != 15) {
                    if (GameState2.currentAction.isFlagged() && GameState2.currentAction.getLevel() == GameState2.targetId) {
                        break;
                    }
                    GameState2.targetIndex = randIdx;
                    picked = true;
                    final Avatar aItem = PathUtils.getCachedItem(GameState2.targetIndex);
                    // The new targetId is a random entry from the links of the avatar cached for
                    // the chosen index.
                    randIdx = aItem.getLinks()[Game.random.nextInt(aItem.getLinks().length)];
                    GameState2.targetId = randIdx;
                }
            }
        } else if (isGameOver()) {
            GameState2.targetId = -10;
            GameState2.targetIndex = -10;
        }
    }

    public static void setSelectedIndex(final int index) {
        GameState2.selectedIndex = index;
    }

    /**
     * Scans slots 0 to 2 in order and returns the first stored unit with the same name, skipping
     * empty slots.
     */
    private static Unit3 findUnitInParty(final Unit3 unit) {
        for (int i = 0; i < 3; ++i) {
            if (GameState2.party[i] != null && GameState2.party[i].sameNameAs(unit)) {
                return GameState2.party[i];
            }
        }
        return null;
    }

    public static Action getCurrentAction() {
        return GameState2.currentAction;
    }

    public static void setCurrentAction(final Action currentAction) {
        GameState2.currentAction = currentAction;
    }

    public static void setSecondaryAction(final Action action) {
        // Unlike setPrimaryAction, this stores the action without flagging it.
        GameState2.actionQueue[1] = action;
    }

    public static Action getSecondaryAction() {
        return GameState2.actionQueue[1];
    }

    public static Action getPrimaryAction() {
        return GameState2.actionQueue[0];
    }

    public static void setPrimaryAction(final Action action) {
        // The flag is set on the given object itself, so the action stays flagged after it moves
        // elsewhere; selectUnit's type 25 test and retargeting check read this flag.
        action.setFlagged(true);
        GameState2.actionQueue[0] = action;
    }

    public static void incrementTurns() {
        ++GameState2.turns;
    }

    public static void setStage(final int stage) {
        GameState2.stage = stage;
    }

    public static int getStage() {
        return GameState2.stage;
    }

    /**
     * stage is raised first, so each case handles the new value; past 45 no case matches and only
     * the counter moves. From stage 19 on, the target comes from unlockIndices[stage - 18], which
     * holds -1 until something else fills it.
     */
    public static void advanceStage() {
        ++GameState2.stage;
        switch (GameState2.stage) {
            case 1:
                setPrimaryAction(new Action(11, 0, 78));
                break;
            case 2:
                // pickAction readies a type 18 action once the player's equipment mass reaches its
                // priority, 10 here and 25 at stage 4.
                setPrimaryAction(new Action(18, 0, 78));
                // setPriority runs after setPrimaryAction, so it affects the newly queued action.
                GameState2.actionQueue[0].setPriority(10);
                break;
            case 3:
                setPrimaryAction(new Action(11, 0, 78));
                break;
            case 4:
                GameState2.player.setFittedEquipmentChecked(null);
                setPrimaryAction(new Action(18, 0, 78));
                GameState2.actionQueue[0].setPriority(25);
                break;
            case 5:
                setPrimaryAction(new Action(11, 0, 78));
                break;
            case 6:
                GameState2.player.clearSlots();
                setPrimaryAction(new Action(22, 0, 78));
                break;
            case 7:
                setPrimaryAction(new Action(4, 0, 78));
                break;
            case 8: {
                // Both the carried and the fitted lists are unflagged, and each item's midpoint is
                // reset to its catalog count.
                final Unit[] items = GameState2.player.getEquipment();
                if (items != null) {
                    for (int i = 0; i < items.length; ++i) {
                        if (items[i] != null) {
                            items[i].setFlagged(false);
                            // Resets each item's midpoint to the catalog count of the same item.
                            items[i].setMidpoint(ItemCatalog.getItems()[items[i].getId()].getCount());
                        }
                    }
                }
                final Unit[] r = GameState2.player.getFittedEquipment();
                if (r != null) {
                    for (int j = 0; j < r.length; ++j) {
                        if (r[j] != null) {
                            r[j].setFlagged(false);
                            r[j].setMidpoint(ItemCatalog.getItems()[r[j].getId()].getCount());
                        }
                    }
                }
                setPrimaryAction(new Action(11, 0, 78));
                break;
            }
            case 9:
                setPrimaryAction(new Action(11, 0, 78));
                break;
            case 10:
                // The first equipment item of kind 19 is removed before the target moves to unit
                // type 79.
                final Unit unit = GameState2.player.getEquipmentByKind(19);
                GameState2.player.removeFirstMatch(unit);
                setPrimaryAction(new Action(11, 0, 79));
                break;
            case 11:
                setPrimaryAction(new Action(11, 0, 76));
                break;
            case 12:
                setPrimaryAction(new Action(11, 0, 79));
                break;
            case 13:
                // Priority is the turn count plus 2: if turns is 5, priority is 7, and pickAction
                // readies it once turns reaches 7. The action is also made inactive.
                setPrimaryAction(new Action(13, 0, 0));
                GameState2.actionQueue[0].setPriority(GameState2.turns + 2);
                GameState2.actionQueue[0].setActive(false);
                break;
            case 14:
                setPrimaryAction(new Action(4, 0, 79));
                break;
            case 15:
                setPrimaryAction(new Action(11, 0, 98));
                break;
            case 16:
                setPrimaryAction(new Action(4, 0, 98));
                break;
            case 17:
                setPrimaryAction(new Action(11, 0, 98));
                break;
            case 18:
                GameState2.player.setSlotLoad(0);
                setPrimaryAction(new Action(20, 0, 56));
                break;
            case 19:
                setPrimaryAction(new Action(20, 0, GameState2.unlockIndices[1]));
                break;
            case 20:
                // With priority 6, pickAction returns this type 23 action once the timer is
                // reached and some equipment item has index 6.
                setPrimaryAction(new Action(23, 0, GameState2.unlockIndices[2]));
                GameState2.actionQueue[0].setPriority(6);
                break;
            case 21:
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[3]));
                break;
            case 22:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[4]));
                break;
            case 23: {
                GameState2.unlocked[6] = true;
                setPrimaryAction(new Action(11, 20000, GameState2.unlockIndices[5]));
                break;
            }
            case 24:
                // Sets a fixed target pair, read by selectUnit's type 25 test and its retargeting
                // check; stage 26 sets it back to -1.
                GameState2.targetId = 48;
                GameState2.targetIndex = 9;
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[6]));
                break;
            case 25:
                final Unit[] reserves = GameState2.player.getFittedEquipment();
                if (reserves != null) {
                    for (int i = 0; i < reserves.length; ++i) {
                        // Flags only the first fitted item with id 131.
                        if (reserves[i] != null && reserves[i].getId() == 131) {
                            reserves[i].setFlagged(true);
                            break;
                        }
                    }
                }
                setPrimaryAction(new Action(20, 0, GameState2.unlockIndices[7]));
                break;
            case 26:
                GameState2.targetId = -1;
                GameState2.targetIndex = -1;
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[8]));
                break;
            case 27:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[9]));
                break;
            case 28:
                GameState2.targetId = 91;
                GameState2.targetIndex = 18;
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[10]));
                break;
            case 29:
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[11]));
                break;
            case 30:
                setPrimaryAction(new Action(20, 0, GameState2.unlockIndices[12]));
                break;
            case 31:
                setPrimaryAction(new Action(11, 30000, GameState2.unlockIndices[13]));
                break;
            case 32:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[14]));
                break;
            case 33:
                setPrimaryAction(new Action(8, 0, GameState2.unlockIndices[15]));
                // Type 8 is satisfied in pickAction when the timer is reached, the selected unit
                // matches and Unit.hasAmount accepts (164, 50) on the fitted equipment; stage 34
                // then takes that same pair from the fitted list.
                GameState2.actionQueue[0].setOffset(164, 50);
                break;
            case 34:
                GameState2.player.reduceFitted(164, 50);
                // Walks every enemy, so enemies must already have been built by resetGame. Those
                // with stage index 85 are cleared, hit with a copy of item 164 for 50, and get
                // retries set to 0.
                for (int i = 0; i < GameState2.enemies.length; ++i) {
                    if (GameState2.enemies[i].getStageIndex() == 85) {
                        GameState2.enemies[i].markCleared();
                        GameState2.enemies[i].applyHit(ItemCatalog.getItems()[164].copy(), 50, -1);
                        GameState2.enemies[i].retries = 0;
                    }
                }
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[16]));
                break;
            case 35:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[17]));
                break;
            case 36:
                setPrimaryAction(new Action(12, 0, GameState2.unlockIndices[18]));
                break;
            case 37:
                setPrimaryAction(new Action(24, 0, GameState2.unlockIndices[19]));
                GameState2.actionQueue[0].setActive(false);
                break;
            case 38:
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[20]));
                break;
            case 39:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[21]));
                break;
            case 40:
                setPrimaryAction(new Action(25, 0, GameState2.unlockIndices[22]));
                break;
            case 41:
                setPrimaryAction(new Action(4, 0, GameState2.unlockIndices[23]));
                break;
            case 42:
                GameState2.targetId = -10;
                GameState2.targetIndex = -10;
                setPrimaryAction(new Action(24, 0, GameState2.unlockIndices[24]));
                break;
            case 43:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[25]));
                break;
            case 44:
                setPrimaryAction(new Action(11, 0, GameState2.unlockIndices[26]));
                break;
            case 45:
                GameState2.targetId = -10;
                GameState2.targetIndex = -10;
                // From here isGameOver is true; EMPTY is made the inactive primary action and
                // 40000 is added to the score.
                setPrimaryAction(Action.EMPTY);
                GameState2.actionQueue[0].setActive(false);
                addScore(40000);
                break;
        }
    }

    public static boolean isGameOver() {
        // True from stage 45, which advanceStage's last case reaches, or which setStage can set
        // directly.
        return GameState2.stage > 44;
    }

    public static boolean isIntro() {
        // Reads currentUnit without a null check, so a unit must already be selected, as resetGame
        // ensures.
        return (GameState2.stage < 2 && GameState2.currentUnit.getType() == 78) || (isSelectedUnitDifferent() && GameState2.stage > 42);
    }

    public static boolean isSelectedUnitDifferent() {
        // True when the selected unit has the same name as the emptyUnit sentinel.
        return GameState2.currentUnit.sameNameAs(GameState2.emptyUnit);
    }

    /**
     * Returns the first queued action whose completion condition holds right now, or null.
     * Threshold-style types also mark themselves done. A done action in an earlier slot stops the
     * scan with null, and slot i is dereferenced before its null check, so both slots must be
     * non-null (resetGame fills them with EMPTY).
     */
    public static Action pickAction(final boolean timerReached, final long time) {
        for (int i = 0; i < GameState2.actionQueue.length; ++i) {
            if (GameState2.actionQueue[i].isReady()) {
                return null;
            }
            if (GameState2.actionQueue[i] != null) {
                final int type = GameState2.actionQueue[i].getType();
                switch (type) {
                    case 18: {
                        // Type 18 compares the player's equipment mass with priority; reaching it
                        // marks the action ready.
                        if (GameState2.player.getEquipmentMass() >= GameState2.actionQueue[i].getPriority()) {
                            GameState2.actionQueue[i].setReady(true);
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 8: {
                        // Type 8 needs the timer reached, the selected unit's type equal to the
                        // action's level, and the offset pair present in the fitted equipment.
                        if (timerReached && GameState2.currentUnit.getType() == GameState2.actionQueue[i].getLevel()) {
                            final int a = GameState2.actionQueue[i].getOffsetX();
                            final int b = GameState2.actionQueue[i].getOffsetY();
                            if (Unit.hasAmount(a, b, GameState2.player.getFittedEquipment())) {
                                return GameState2.actionQueue[i];
                            }
                            continue;
                        } else {
                            continue;
                        }
                    }
                    case 0:
                    case 11: {
                        // Types 0 and 11 only need the timer and the unit match, and they are not
                        // marked ready, so they can be returned again on later calls.
                        if (timerReached && GameState2.currentUnit.getType() == GameState2.actionQueue[i].getLevel()) {
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 13: {
                        // Threshold types 13, 14, 16 and 19 compare turns, kills, hits and misses
                        // with priority. For example, with priority 7 and turns at 7, the action
                        // is marked ready and returned.
                        if (GameState2.turns >= GameState2.actionQueue[i].getPriority()) {
                            GameState2.actionQueue[i].setReady(true);
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 14: {
                        if (GameState2.kills >= GameState2.actionQueue[i].getPriority()) {
                            GameState2.actionQueue[i].setReady(true);
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 15: {
                        // For type 15, priority holds an item id that must appear among the
                        // carried equipment.
                        final Unit[] r = GameState2.player.getEquipment();
                        for (int k = 0; k < r.length; ++k) {
                            if (r[k] != null && r[k].getId() == GameState2.actionQueue[i].getPriority()) {
                                return GameState2.actionQueue[i];
                            }
                        }
                        continue;
                    }
                    case 16: {
                        if (GameState2.hits >= GameState2.actionQueue[i].getPriority()) {
                            GameState2.actionQueue[i].setReady(true);
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 19: {
                        if (GameState2.misses >= GameState2.actionQueue[i].getPriority()) {
                            GameState2.actionQueue[i].setReady(true);
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 20: {
                        // Type 20 fires while the timer is not reached, the selected unit matches,
                        // and time is above 10000.
                        if (!timerReached && GameState2.currentUnit.getType() == GameState2.actionQueue[i].getLevel() && time > 10000L) {
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 24: {
                        // Type 24 fires when the timer is reached, or when a different unit has
                        // been selected and time is above 10000.
                        if (timerReached || (GameState2.currentUnit.getType() != GameState2.actionQueue[i].getLevel() && time > 10000L)) {
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                    case 23: {
                        if (timerReached) {
                            final Unit[] r = GameState2.player.getEquipment();
                            for (int k = 0; k < r.length; ++k) {
                                // For type 23, priority is an item index that must be found in the
                                // carried equipment once the timer is reached.
                                if (r[k] != null && r[k].getIndex() == GameState2.actionQueue[i].getPriority()) {
                                    return GameState2.actionQueue[i];
                                }
                            }
                            continue;
                        } else {
                            continue;
                        }
                    }
                    case 21: {
                        final Unit[] r = GameState2.player.getEquipment();
                        for (int k = 0; k < r.length; ++k) {
                            // For type 21, priority is an item kind that must be found in the
                            // carried equipment.
                            if (r[k] != null && r[k].getKind() == GameState2.actionQueue[i].getPriority()) {
                                return GameState2.actionQueue[i];
                            }
                        }
                        continue;
                    }
                    case 22: {
                        final Unit[] r = GameState2.player.getEquipment();
                        boolean ok1 = false;
                        boolean ok2 = false;
                        int k = 0;
                        // Because of the else-if, an item of kind 0 sets only ok1, so ok2 needs a
                        // separate item with index 10 whose kind is not 0; both must be present.
                        while (k < r.length) {
                            if (r[k] != null && r[k].getKind() == 0) {
                                ok1 = true;
                            } else if (r[k] != null && r[k].getIndex() == 10) {
                                ok2 = true;
                            }
                            ++k;
                        }
                        if (ok1 && ok2) {
                            return GameState2.actionQueue[i];
                        }
                        continue;
                    }
                }
            }
        }
        // Reached when no slot matches; any type not listed in the switch is skipped.
        return null;
    }

    public static void setCounter(final int counter) {
        GameState2.counter = counter;
    }

    public static void incrementCounter() {
        ++GameState2.counter;
    }

    public static int getCounter() {
        return GameState2.counter;
    }

    public static void addPending(final int pending) {
        // Adds to the running total, while setPending replaces it.
        GameState2.pending += pending;
    }

    public static void setPending(final int pending) {
        GameState2.pending = pending;
    }

    public static int getPending() {
        return GameState2.pending;
    }

    public static void setDelay(final int delay) {
        GameState2.delay = delay;
    }

    public static int getDelay() {
        return GameState2.delay;
    }

    /**
     * Replaces every queue slot that holds this exact action with EMPTY, instead of null, so
     * pickAction's unguarded access stays valid. The current action, though, is set to null.
     */
    public static void removeAction(final Action action) {
        for (int i = 0; i < GameState2.actionQueue.length; ++i) {
            // Comparison is by identity, so only this exact action object is replaced, not equal
            // ones.
            if (GameState2.actionQueue[i] == action) {
                GameState2.actionQueue[i] = Action.EMPTY;
            }
        }
        if (GameState2.currentAction == action) {
            GameState2.currentAction = null;
        }
    }

    public static void incrementHits() {
        ++GameState2.hits;
    }

    public static int getHits() {
        return GameState2.hits;
    }

    public static Player getPlayer() {
        return GameState2.player;
    }

    public static void setPlayer(final Player player) {
        GameState2.player = player;
    }

    public static Unit3 getSelectedUnit() {
        return GameState2.currentUnit;
    }

    public static void setSelectedUnit(final Unit3 currentUnit) {
        GameState2.currentUnit = currentUnit;
        // If no avatar is cached for the unit's level, the method returns after storing the unit,
        // currentTemplate becomes null, and labels and values keep their old contents.
        if ((GameState2.currentTemplate = PathUtils.getCachedItem(currentUnit.getLevel())) == null) {
            return;
        }
        // Records that the avatar index of this unit's level has been seen; the index must be
        // below 22.
        discovered[GameState2.currentUnit.getLevel()] = true;
        new MaterialTable();
        final Unit3[] data = MaterialTable.getUnitsFor(GameState2.currentTemplate);
        GameState2.labels = null;
        GameState2.labels = new String[data.length];
        GameState2.values = new int[data.length];
        // For each link, the first unit whose type equals it supplies that position's label and
        // cost. At stage 0 the labels are blank strings; a link with no matching unit leaves null
        // and 0 at its position.
        for (int i = 0; i < GameState2.currentTemplate.getLinks().length; ++i) {
            for (int j = 0; j < data.length; ++j) {
                if (GameState2.currentTemplate.getLinks()[i] == data[j].getType()) {
                    if (GameState2.stage == 0) {
                        GameState2.labels[i] = "";
                    } else {
                        GameState2.labels[i] = data[j].getName();
                    }
                    GameState2.values[i] = data[j].getCost();
                    break;
                }
            }
        }
    }

    public static String[] getLabels() {
        return GameState2.labels;
    }

    public static int[] getValues() {
        return GameState2.values;
    }

    public static Avatar getCurrentTemplate() {
        return GameState2.currentTemplate;
    }

    public static int getScore() {
        return GameState2.points;
    }

    public static void setEnergy(final int energy) {
        GameState2.energy = energy;
    }

    public static void setElapsedTime(final long elapsedTime) {
        GameState2.elapsedTime = elapsedTime;
    }

    public static void setKillCount(final int kills) {
        GameState2.kills = kills;
    }

    public static void setTurnCount(final int turns) {
        GameState2.turns = turns;
    }

    public static void setLevelValue(final int level) {
        GameState2.level = level;
    }

    public static void setMaxScoreValue(final int maxscore) {
        GameState2.maxScore = maxscore;
    }

    public static void setMissCount(final int misses) {
        GameState2.misses = misses;
    }

    public static int getMisses() {
        return GameState2.misses;
    }

    public static void incrementMisses(final int amount) {
        // Adds exactly one to misses, the count that type 19 actions compare against.
        ++GameState2.misses;
    }

    public static void setGuard(final int guard) {
        // Writes hits, the same counter that incrementHits raises and that type 16 actions test.
        GameState2.hits = guard;
    }

    public static void addScore(final int p) {
        GameState2.points += p;
    }

    public static void setScore(final int score) {
        GameState2.points = score;
    }

    public static void updateMaxScore() {
        // Integer division applies per term. With kills 10, bonusH 8, bonusB 100, bonusC 3 and
        // turns 5, the score is 10+4+2+3+10 = 29; since 15 * 1.3 = 19.5 is below 29, maxScore
        // becomes 29 and level rises by one.
        final int score = GameState2.kills + GameState2.bonusH / 2 + GameState2.bonusB / 50 + GameState2.bonusC + 2 * GameState2.turns;
        if (GameState2.maxScore * 1.3f < score) {
            GameState2.maxScore = score;
            ++GameState2.level;
        }
    }

    public static int getEnergy() {
        return GameState2.energy;
    }

    public static int getMaxScore() {
        return GameState2.maxScore;
    }

    public static int getKills() {
        return GameState2.kills;
    }

    public static void incrementKills() {
        ++GameState2.kills;
        // Each kill is also reported to Settings besides the local counter.
        Settings.recordKill();
    }

    public static void setEscapes(final int escapes) {
        GameState2.escapes = escapes;
    }

    public static int getEscapes() {
        return GameState2.escapes;
    }

    public static void incrementEscapes() {
        // As with kills, each escape is also reported to Settings.
        ++GameState2.escapes;
        Settings.recordEscape();
    }

    public static int getTurns() {
        return GameState2.turns;
    }

    public static int getLevel() {
        return GameState2.level;
    }

    public static GameWorld getGameWorld() {
        return GameState2.world;
    }

    public static Enemy[] getEnemies() {
        return GameState2.enemies;
    }

    public static ItemInfo[] getSprites() {
        return GameState2.sprites;
    }

    public static void addElapsedTime(final long delta) {
        GameState2.elapsedTime += delta;
    }

    public static long getElapsedTime() {
        return GameState2.elapsedTime;
    }

    public static String[] getNames() {
        return GameState2.names;
    }

    public static void setNames(final String[] names) {
        GameState2.names = names;
    }

    // Replaces the first '#' in text with value
    public static String replacePlaceholder(final String text, final String value) {
        int indexOf;
        // For example, "Score #" with value "12" gives "Score 12"; any later '#' stays as it is.
        // text must not be null.
        if ((indexOf = text.indexOf(35)) >= 0) {
            return new StringBuffer().append(text.substring(0, indexOf)).append(value).append(text.substring(indexOf + 1))
                    .toString();
        }
        return text;
    }

    // Replaces the first occurrence of token in text with value
    public static String replaceToken(final String text, final String value, final String token) {
        int indexOf;
        // Everything after the match is kept, so "a{n}b" with token "{n}" and value "7" gives
        // "a7b".
        if ((indexOf = text.indexOf(token)) >= 0) {
            return new StringBuffer().append(text.substring(0, indexOf)).append(value)
                    .append(text.substring(indexOf + token.length())).toString();
        }
        return text;
    }

    public static void applyItemBonuses() {
        new MaterialTable();
        final Avatar[] data = MaterialTable.getAvatars();
        // Passes 0, 1 and 2 handle the fitted equipment, the carried equipment and the selected
        // unit's entries in that order; a null list is skipped.
        for (int i = 0; i < 3; ++i) {
            Unit[] items;
            if (i == 0) {
                items = GameState2.player.getFittedEquipment();
            } else if (i == 1) {
                items = GameState2.player.getEquipment();
            } else {
                items = GameState2.currentUnit.getEntries();
            }
            if (items != null) {
                for (int j = 0; j < items.length; ++j) {
                    final Unit item = items[j];
                    if (item != null) {
                        // a measures how far the item's own avatar is from its extra avatar, and b
                        // how far it is from the selected unit's avatar.
                        final int a = PathUtils.scaledDistance(data[item.getCountValue()].getPower(), data[item.getCountValue()].getSpeed(), data[item.getExtra()].getPower(), data[item.getExtra()].getSpeed());
                        final int b = PathUtils.scaledDistance(data[items[j].getCountValue()].getPower(), data[items[j].getCountValue()].getSpeed(), data[GameState2.currentUnit.getLevel()].getPower(), data[GameState2.currentUnit.getLevel()].getSpeed());
                        // The factor is b/a, at least 1, and exactly 1 when a is 0. With startX
                        // 10, midpoint 30, a 40 and b 80, the factor is 2 and dv = 10 + 2*20 = 50.
                        int dv = item.getStartX() + (int) (MathUtil.max(1.0f, a == 0 ? 1.0f : 100.0f / a * b / 100.0f) * (item.getMidpoint() - item.getStartX()));
                        // Only items with a positive count are written back, jittered by about 5
                        // percent: dv 50 gives res 2 and a stored value in 48..52.
                        if (item.getCount() > 0) {
                            // Seeding by unit type before each item makes the jitter the same for
                            // a given unit and value.
                            Game.random.setSeed(GameState2.currentUnit.getType());
                            final int res = MathUtil.max(1, (int) (dv * 0.05f));
                            dv += -res + Game.random.nextInt((res << 1) + 1);
                            item.setMidpoint(dv);
                        }
                    }
                }
                // Puts the clock seed back after each non-null list, so other random users don't
                // inherit the unit-type seed.
                Game.random.setSeed(System.currentTimeMillis());
            }
        }
    }

    /**
     * seenA and seenB have 11 entries, learned and discovered have 22; resetGame clears all four
     * in place.
     */
    public static boolean[] seenA;
    public static boolean[] seenB;
    public static int bonusA;
    /**
     * bonusB, bonusC and bonusH feed updateMaxScore; resetGame zeroes every bonus field.
     */
    public static int bonusB;
    public static int bonusC;
    public static int bonusD;
    public static boolean[] learned;
    public static int recordCount;
    public static boolean[] discovered;
    public static int spawnCount;
    public static long nextEvent;
    public static int bonusE;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static int bonusI;
    public static int bonusJ;
    public static int bonusK;
    public static int bonusL;
    public static int bonusM;
    public static int bonusN;

    /**
     * Both are -1 after resetGame, -10 at game over, fixed pairs at stages 24 and 28, and are
     * changed at random by selectUnit from stage 32 on.
     */
    public static int targetIndex;
    public static int targetId;
    public static int phase;
    /**
     * Counts qualifying selections in selectUnit and goes back to 0 on each eleventh.
     */
    public static int idleCounter;
    public static long endTime;
    /**
     * advanceStage reads entries 1 to 26 of these 27 slots.
     */
    public static int[] unlockIndices;
    public static long startTime;

    /**
     * Order matters: counters and flags are cleared first, then tables, enemies and world are
     * rebuilt, and only then are the queue, player and selected unit set up, because the later
     * steps read earlier results.
     */
    public static void resetGame() {
        GameState2.points = 0;
        GameState2.energy = 0;
        GameState2.kills = 0;
        GameState2.turns = 0;
        GameState2.misses = 0;
        GameState2.escapes = 0;
        GameState2.counter = 0;
        GameState2.pending = 0;
        GameState2.delay = 0;
        GameState2.level = 1;
        // Starts at 15, so updateMaxScore's first level-up needs a score above 19.5.
        GameState2.maxScore = 15;
        GameState2.hits = 0;
        GameState2.elapsedTime = 0L;
        for (int i = 0; i < GameState2.seenA.length; ++i) {
            GameState2.seenA[i] = false;
        }
        for (int i = 0; i < GameState2.seenB.length; ++i) {
            GameState2.seenB[i] = false;
        }
        GameState2.bonusA = 0;
        GameState2.bonusB = 0;
        GameState2.bonusC = 0;
        GameState2.bonusD = 0;
        for (int i = 0; i < GameState2.learned.length; ++i) {
            GameState2.learned[i] = false;
        }
        GameState2.recordCount = 0;
        for (int i = 0; i < GameState2.discovered.length; ++i) {
            GameState2.discovered[i] = false;
        }
        GameState2.spawnCount = 0;
        GameState2.nextEvent = 0;
        GameState2.bonusE = 0;
        GameState2.bonusF = 0;
        GameState2.bonusG = 0;
        GameState2.bonusH = 0;
        GameState2.bonusI = 0;
        GameState2.bonusJ = 0;
        GameState2.bonusK = 0;
        GameState2.bonusL = 0;
        GameState2.bonusM = 0;
        GameState2.bonusN = 0;
        Settings.reset();
        GameState2.ids = new int[176];
        GameState2.timers = new int[176];
        GameState2.types = new byte[176];
        GameState2.flags = new byte[176];
        // The flag array is cleared in place and handed back through setFlags.
        final boolean[] b = PathUtils.getFlags();
        for (int j = 0; j < b.length; ++j) {
            b[j] = false;
        }
        PathUtils.setFlags(b);
        int bcount = 0;
        final Unit[] allItems = ItemCatalog.getItems();
        for (int i = 0; i < allItems.length; ++i) {
            if (allItems[i].getPrimary() != null) {
                ++bcount;
            }
        }
        // One enemy is made for each catalog item with a primary, given that item's index. If
        // there is none, enemies keeps its previous value.
        if (bcount > 0) {
            enemies = new Enemy[bcount];
            int c = 0;
            for (int i = 0; i < allItems.length; ++i) {
                if (allItems[i].getPrimary() != null) {
                    enemies[c++] = new Enemy(i);
                }
            }
        }
        GameState2.effects = null;
        GameState2.party = new Unit3[3];
        new MaterialTable();
        GameState2.sprites = MaterialTable.getSprites();
        GameState2.world = new GameWorld();
        GameState2.targetId = -1;
        GameState2.targetIndex = -1;
        GameState2.phase = 0;
        Game.setup();
        // Slot 1 must be EMPTY rather than null, because pickAction dereferences every slot.
        GameState2.actionQueue[1] = Action.EMPTY;
        GameState2.stage = 0;
        // Stage 0 begins with a flagged type 4 action aimed at unit type 78, which also becomes
        // the current action.
        setPrimaryAction(new Action(4, 0, 78));
        GameState2.currentAction = GameState2.actionQueue[0];
        // The player is a copy of template 10 and must exist before its slots and equipment are
        // set.
        GameState2.player = ItemCatalog.getTemplates()[10].copy();
        GameState2.player.setSlotLoad(0);
        GameState2.player.updateMaxMassFromCatalog();
        setSelectedUnit(PathUtils.getSlot(78));
        GameState2.player.setFittedEquipmentChecked(null);
        // Catalog item 3 is placed twice, once with 0 and once with 1 as the second argument, then
        // items 54, 59 and 82 with 0.
        GameState2.player.placeEquipment(ItemCatalog.getItems()[3].copy(), 0);
        GameState2.player.placeEquipment(ItemCatalog.getItems()[3].copy(), 1);
        GameState2.player.placeEquipment(ItemCatalog.getItems()[54].copy(), 0);
        GameState2.player.placeEquipment(ItemCatalog.getItems()[59].copy(), 0);
        GameState2.player.placeEquipment(ItemCatalog.getItems()[82].copy(), 0);
        // Read after the starting equipment is placed, so these maxima include it.
        GameState2.maxHealth = GameState2.player.getTotalHullPoints();
        GameState2.maxEnergy = GameState2.player.getShieldPoints();
        GameState2.maxMoves = GameState2.player.getCloakMax();
    }

    static {
        GameState2.currentUnit = null;
        GameState2.currentTemplate = null;
        // The sentinel must exist before selectUnit or isSelectedUnitDifferent runs; this block
        // runs at class load, after the first static block.
        GameState2.emptyUnit = new Unit3();
        GameState2.idleCounter = 0;
        GameState2.seenA = new boolean[11];
        GameState2.seenB = new boolean[11];
        GameState2.learned = new boolean[22];
        GameState2.discovered = new boolean[22];
        // 27 entries, all -1, so from stage 19 on advanceStage aims actions at -1 until something
        // else fills the table.
        GameState2.unlockIndices = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    }
}
