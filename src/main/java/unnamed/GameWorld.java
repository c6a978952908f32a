/*
 * Holds two integer values that directional commands set, nudge and clamp, and answers whether
 * either value has passed a limit. Directions 1 and 0 raise and lower the first value, and 3 and 2
 * raise and lower the second. Any other code is ignored by the setters and reads as false in the
 * limit tests. Nudges go through shift and adjust, which clamp to -100..100. pushDirection instead
 * sets a value outright to plus or minus 35 without clamping. The flight-facing aliases reuse
 * these tests and brake.
 */
package unnamed;

public final class GameWorld
{
    /**
     * Index 0 and index 1 are the two axes; a new world starts at 30 and 0.
     */
    private int[] values;
    
    public GameWorld() {
        this.values = new int[2];
        this.values[0] = 30;
        this.values[1] = 0;
    }
    
    /**
     * Stores the caller's array itself, so later changes through either reference are shared;
     * every other method assumes the array has at least two entries.
     */
    public final void setValues(final int[] values) {
        this.values = values;
    }
    
    public final int[] getValues() {
        return this.values;
    }
    
    public final int getValue(final int index) {
        return this.values[index];
    }
    
    /**
     * Overwrites rather than adds, so a pushed value lands inside the ±60 limit whatever it was
     * before.
     */
    public final void pushDirection(final int direction) {
        if (direction == 1) {
            this.values[0] = 35;
        }
        else if (direction == 0) {
            this.values[0] = -35;
        }
        else if (direction == 3) {
            this.values[1] = 35;
        }
        else if (direction == 2) {
            this.values[1] = -35;
        }
    }
    
    public final boolean isOutOfBounds() {
        final int x = this.values[0];
        final int y = this.values[1];
        // The bounds are exclusive: a value of exactly 60 or -60 still counts as inside.
        return x > 60 || x < -60 || y > 60 || y < -60;
    }
    
    /**
     * Checks only the limit on the side the direction points to; for example, direction 0 is past
     * its limit when the first value is below -60.
     */
    public final boolean isPastLimit(final int direction) {
        if (direction == 1) {
            return this.values[0] > 60;
        }
        if (direction == 0) {
            return this.values[0] < -60;
        }
        if (direction == 3) {
            return this.values[1] > 60;
        }
        return direction == 2 && this.values[1] < -60;
    }
    
    public final boolean isPastOppositeLimit(final int direction) {
        if (direction == 1) {
            return this.values[0] < -60;
        }
        if (direction == 0) {
            return this.values[0] > 60;
        }
        if (direction == 3) {
            return this.values[1] < -60;
        }
        return direction == 2 && this.values[1] > 60;
    }
    
    /**
     * Pairs 0 with 1 and 2 with 3; any other input gives 8, which shift ignores and pressDirection
     * treats as its special code.
     */
    public static int oppositeDirection(final int direction) {
        switch (direction) {
            case 0: {
                return 1;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 2;
            }
            default: {
                return 8;
            }
        }
    }
    
    /**
     * Clamps after adding, so a value of 98 plus an amount of 5 leaves 100, not 103.
     */
    private void adjust(final int index, final int amount) {
        this.values[index] += amount;
        if (this.values[index] > 100) {
            this.values[index] = 100;
        }
        else if (this.values[index] < -100) {
            this.values[index] = -100;
        }
    }
    
    public final void pressDirection(final int direction) {
        // The mode is 9 when the selected unit differs, otherwise the current template's level;
        // only levels 0 to 3 turn code 8 into a real direction.
        final int mode = GameState2.isSelectedUnitDifferent() ? 9 : GameState2.getCurrentTemplate().getLevel();
        int dir;
        int step;
        // Code 8 is resolved from the mode and moves by 1, while an explicit direction moves by 5;
        // if the mode is outside 0..3, dir stays 8 and shift does nothing.
        if (direction == 8) {
            dir = direction;
            switch (mode) {
                case 0: {
                    dir = 1;
                    break;
                }
                case 1: {
                    dir = 0;
                    break;
                }
                case 2: {
                    dir = 3;
                    break;
                }
                case 3: {
                    dir = 2;
                    break;
                }
            }
            step = 1;
        }
        else {
            dir = direction;
            step = 5;
        }
        this.shift(dir, step);
    }
    
    public final void accelerate(final int direction) {
        this.shift(direction, 2);
    }
    
    /**
     * A negative amount moves against the direction: braking direction 1 from 30 leaves 23.
     */
    public final void brake(final int direction) {
        this.shift(direction, -7);
    }
    
    public final void glide(final int direction) {
        this.shift(direction, 2);
    }

    // The names the flight objects use: a faction's standing past a limit, and a unit of it beaten.
    public final boolean isFriendly(final int faction) {
        return this.isPastLimit(faction);
    }

    public final boolean isHostile(final int faction) {
        return this.isPastOppositeLimit(faction);
    }

    public final void recordDefeat(final int faction) {
        this.brake(faction);
    }

    public final void recordHit(final int faction) {
        this.brake(faction);
    }
    
    /**
     * Directions 0 and 2 negate the amount, so shift(0, 2) subtracts 2 from the first value.
     */
    private void shift(final int direction, final int amount) {
        if (direction == 1) {
            this.adjust(0, amount);
        }
        else if (direction == 0) {
            this.adjust(0, -amount);
        }
        else if (direction == 3) {
            this.adjust(1, amount);
        }
        else if (direction == 2) {
            this.adjust(1, -amount);
        }
    }
}
