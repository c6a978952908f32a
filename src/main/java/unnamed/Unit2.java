package unnamed;

/**
 * Represents a unit or entity in the game.
 * Contains health, energy, movement attributes, weapon slots,
 * transformation matrix, and combat state management.
 */
public final class Unit2 {
    /**
     * friendly and hostile are always set as a pair by makeFriendly and setArmed, so at most one
     * of them is true after either call.
     */
    public boolean friendly, hostile, pending;
    /** Weapon slot bodies indexed by slot type (0 to 2) */
    public Body[][] slots;
    /** Orientation and position transform matrix */
    public Camera2 matrix;
    /**
     * Both enabled and active must be true for reduceHits or applyDamage to have any effect.
     */
    private boolean enabled, active;

    /**
     * Health is stored as a float so that fractional heal amounts accumulate; getHealth and
     * getTotalPoints truncate it to an int.
     */
    private float health;
    /** Hit point loss (hits) and damage (damageTaken) accumulated since the last reset. */
    private int hits, damageTaken, energy, stamina, maxHits, maxEnergy, maxHealth, maxStamina;

    /**
     * Cached by updatePercents; any setter that changes a current or maximum value must call it,
     * or these go stale.
     */
    private int hpPercent, pointsPercent, hitsPercent, energyPercent;
    /**
     * timer wraps back to 0 once it passes 3000 in tick; hitPoints drops in reduceHits and refills
     * in tick while animating.
     */
    private int timer, hitPoints;
    boolean animating;
    private Unit2[] group;
    /** Reference to parent tile, if any. */
    private Projectile tile;
    /**
     * Milliseconds spent so far in the current hit point refill; it is reset to 0 when a refill
     * starts and when it ends.
     */
    private int elapsed;
    private boolean armed;
    private boolean sfxActive;
    private boolean triggered;
    /**
     * Marks this unit as defeated.
     */
    public boolean defeated;
    private boolean autoTarget;
    private float moveSpeed, range;
    float rate;
    public boolean isHidden;
    private int duration;
    public int baseX, baseY, baseZ;
    /**
     * Offset vector of this unit.
     */
    private Vector3D2 offset = new Vector3D2();

    /**
     * Constructs a new unit with the given combat attributes.
     * @param rate the rate value
     * @param energy initial energy value
     * @param meleeSlots number of slots of type 0
     * @param projectileSlots number of slots of type 1
     * @param specialSlots number of slots of type 2
     */
    public Unit2(float rate, int energy, int meleeSlots, int projectileSlots, int specialSlots) {
        // updatePercents runs here while maxHealth, maxStamina and maxHits are still 0, so those
        // percentages come from float division by zero until their maxima are set.
        this.rate = rate;
        this.energy = energy;
        this.maxEnergy = energy;
        this.updatePercents();
        // A slot type whose count is 0 or less stays null; every loop over slots checks for null
        // before indexing.
        this.slots = new Body[3][];
        if (meleeSlots > 0) {
            this.slots[0] = new Body[meleeSlots];
        }

        if (projectileSlots > 0) {
            this.slots[1] = new Body[projectileSlots];
        }

        if (specialSlots > 0) {
            this.slots[2] = new Body[specialSlots];
        }

        this.matrix = new Camera2();
        this.enabled = true;
        this.active = true;
        this.tile = null;
        this.sfxActive = false;
        this.defeated = false;
        this.isHidden = false;
    }

    /**
     * Checks if the associated tile is paused.
     * @return true if paused
     */
    public final boolean checkTilePause() {
        // With no tile the unit is never considered paused.
        return this.tile != null ? this.tile.paused : false;
    }

    /**
     * Configures this unit as friendly.
     * @param playerControlled the auto-target flag
     */
    public final void makeFriendly(boolean playerControlled) {
        this.autoTarget = playerControlled;
        this.friendly = true;
        this.hostile = false;
        // A friendly unit starts triggered, while setArmed clears the flag, so hostile units
        // trigger only through damage thresholds or trigger().
        this.triggered = true;
    }

    /**
     * Configures this unit as armed (hostile).
     * @param armed whether the unit is armed
     */
    public final void setArmed(boolean armed) {
        this.armed = armed;
        this.friendly = false;
        this.hostile = true;
        this.triggered = false;
    }

    /**
     * Checks if this unit is armed.
     * @return true if armed
     */
    public final boolean isArmed() {
        return this.armed;
    }

    /**
     * Sets the hit count threshold and duration for combat.
     * @param hitCount the hit count threshold
     * @param duration the duration value
     */
    public final void setHitPoints(int hitCount, int duration) {
        this.hitPoints = hitCount;
        // maxHits only ever grows, so a later, smaller hit count gives a percentage below 100
        // rather than a new maximum.
        if (hitPoints > maxHits)
            maxHits = hitPoints;
        this.updatePercents();
        // duration is the refill time in milliseconds used by tick; set it before hit points can
        // reach 0, because tick divides by it.
        this.duration = duration;
    }

    /**
     * Enables sound effects for this unit; the argument is ignored.
     * @param enabled ignored
     */
    public final void setSfx(boolean enabled) {
        this.sfxActive = true;
    }

    /**
     * Sets the combat rate value.
     * @param rate the rate value
     */
    public final void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * Sets the tile context for this unit.
     * @param tile the projectile tile reference
     */
    public final void setTile(Projectile tile) {
        this.tile = tile;
    }

    /**
     * Returns the projectile tile reference.
     * @return projectile tile reference
     */
    public final Projectile getTile() {
        return tile;
    }

    /**
     * Resets unit state to initial values.
     */
    public final void reset() {
        // Stamina and hitPoints are not restored here; only energy and health return to their
        // maxima.
        this.energy = this.maxEnergy;
        this.health = this.maxHealth;
        this.updatePercents();
        this.enabled = true;
        this.active = true;
        this.matrix.reset();
        this.defeated = false;
        this.triggered = false;
        this.damageTaken = 0;
        this.hits = 0;
        this.pending = false;
    }

    /**
     * Sets the group membership for this unit.
     * @param group the group of units
     */
    public final void setGroup(Unit2[] group) {
        this.group = group;
        if (slots == null)
            return;

        // Every existing body in every slot receives the same group array reference, so later
        // changes to that array are seen by all of them.
        for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
            if (slots[slotIndex] != null) {
                for (int i = 0; i < slots[slotIndex].length; i++) {
                    if (slots[slotIndex][i] != null)
                        slots[slotIndex][i].setGroup(this.group);
                }
            }
        }
    }

    /**
     * Adds additional units to this unit's group.
     * @param additionalGroup the other unit array to merge
     */
    public final void addToGroup(Unit2[] additionalGroup) {
        // A null group simply adopts the given array, without copying it.
        if (group == null) {
            setGroup(additionalGroup);
            return;
        }
        // The merged array keeps the old members first. With group length 2 and 3 added, the new
        // array has 5 entries at indices 0..1 and 2..4. Duplicates are not removed.
        Unit2[] newGroup = new Unit2[group.length + additionalGroup.length];
        for (int i = 0; i < group.length; i++) {
            newGroup[i] = group[i];
        }
        for (int i = 0; i < additionalGroup.length; i++) {
            newGroup[group.length + i] = additionalGroup[i];
        }
        setGroup(newGroup);
    }

    /**
     * Returns the group of units.
     * @return the group member array
     */
    public final Unit2[] getGroup() {
        return group;
    }

    /**
     * Returns a group member unit at the specified index.
     * @param index the zero-based index
     * @return the unit at that index
     */
    public final Unit2 getGroupMember(int index) {
        // Throws if the group is null or the index is out of range; there is no bounds check.
        return group[index];
    }

    /**
     * Sets the current energy and updates maximum energy if needed.
     * @param energy the energy amount to set
     */
    public final void setEnergy(int energy) {
        this.energy = energy;
        // Energy can push maxEnergy upward, while health and stamina are clamped instead; the
        // asymmetry is intentional in the shown code.
        if(this.energy > maxEnergy)
            maxEnergy = this.energy;
        this.updatePercents();
    }

    /**
     * Sets the current health, clamped to the maximum health.
     * @param health the health amount to set
     */
    public final void setHealth(int health) {
        this.health = health;
        if(this.health > maxHealth)
            this.health = maxHealth;
        this.updatePercents();
    }

    /**
     * Sets the current stamina, clamped to the maximum stamina.
     * @param stamina the stamina amount to set
     */
    public final void setStamina(int stamina) {
        this.stamina = stamina;
        if(this.stamina > maxStamina)
            this.stamina = maxStamina;
        this.updatePercents();
    }

    /**
     * Sets the maximum energy value.
     * @param maxEnergy the maximum energy to set
     */
    public final void setMaxEnergy(int maxEnergy) {
        this.maxEnergy = maxEnergy;
        // Setting a maximum also refills the current value to it, so call setMaxX before setX when
        // both are needed.
        this.energy = this.maxEnergy;
        this.updatePercents();
    }

    /**
     * Sets the maximum health value.
     * @param maxHealth the maximum health to set
     */
    public final void setMaxHealth(int maxHealth) {
        this.maxHealth = maxHealth;
        this.health = this.maxHealth;
        this.updatePercents();
    }

    /**
     * Sets the maximum stamina value.
     * @param maxStamina the maximum stamina to set
     */
    public final void setMaxStamina(int maxStamina) {
        this.maxStamina = maxStamina;
        this.stamina = this.maxStamina;
        this.updatePercents();
    }

    /**
     * Gets the current health value.
     * @return the current health
     */
    public final int getHealth() {
        return (int) health;
    }

    /**
     * Gets the total points (health + stamina + energy).
     * @return the total points
     */
    public final int getTotalPoints() {
        return (int) health + stamina + energy;
    }

    /**
     * Gets the current stamina value.
     * @return the current stamina
     */
    public final int getStamina() {
        return stamina;
    }

    /**
     * Gets the maximum stamina value.
     * @return the maximum stamina
     */
    public final int getMaxStamina() {
        return maxStamina;
    }

    /**
     * Heals the unit by the specified amount, up to the maximum health.
     * @param healAmount the amount of health to restore
     */
    public final void heal(float healAmount) {
        // Clamps at maxHealth; a negative healAmount lowers health with no lower bound.
        if (health + healAmount < maxHealth) {
            health += healAmount;
        } else {
            health = maxHealth;
        }
        this.updatePercents();
    }

    /**
     * Increments the current stamina value.
     */
    public final void incrementStamina() {
        if (stamina + 1 < maxStamina) {
            stamina += 1;
        } else {
            stamina = maxStamina;
        }
        this.updatePercents();
    }

    /**
     * Increments the current energy value.
     */
    public final void incrementEnergy() {
        if (energy + 1 < maxEnergy) {
            energy += 1;
        } else {
            energy = maxEnergy;
        }
        this.updatePercents();
    }

    /**
     * Gets the current energy value.
     * @return the current energy
     */
    public final int getEnergy() {
        return energy;
    }

    /**
     * Gets the maximum energy value.
     * @return the maximum energy
     */
    public final int getMaxEnergy() {
        return maxEnergy;
    }

    /**
     * Updates all cached percentage values based on current values.
     */
    private void updatePercents() {
        // Integer truncation: energy 2 of 3 gives 66. A zero maximum yields NaN or Infinity, which
        // the int cast turns into 0 or Integer.MAX_VALUE.
        this.energyPercent = (int) (((float) energy / maxEnergy) * 100);
        this.hpPercent = (int) ((health / maxHealth) * 100);
        this.pointsPercent = (int) (((float) stamina / maxStamina) * 100);
        this.hitsPercent = (int) (((float) hitPoints / maxHits) * 100);
    }

    /**
     * Gets the energy percentage (0-100).
     * @return the energy percentage
     */
    public final int getEnergyPercent() {
        return energyPercent;
    }

    /**
     * Gets the hit points percentage (0-100).
     * @return the hit points percentage
     */
    public final int getHitPercent() {
        return hitsPercent;
    }

    /**
     * Gets the health percentage (0-100).
     * @return the health percentage
     */
    public final int getHealthPercent() {
        return hpPercent;
    }

    /**
     * Gets the stamina percentage (0-100).
     * @return the stamina percentage
     */
    public final int getStaminaPercent() {
        return pointsPercent;
    }

    /**
     * Sets whether this unit is active.
     * @param active whether the unit is active
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sets the offset vector for this unit.
     * @param x offset x component
     * @param y offset y component
     * @param z offset z component
     */
    public final void setOffset(int x, int y, int z) {
        offset.x = x;
        offset.y = y;
        offset.z = z;
    }

    /**
     * Sets the movement speed.
     * @param moveSpeed the movement speed
     */
    public final void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    /**
     * Sets the range value.
     * @param distance the range value
     */
    public final void setRange(float distance) {
        this.range = distance;
    }

    /**
     * Gets the movement speed.
     * @return the movement speed
     */
    public final float getMoveSpeed() {
        return moveSpeed;
    }

    /**
     * Gets the range value.
     * @return the range
     */
    public final float getRange() {
        return range;
    }

    /**
     * Gets the offset vector.
     * @return the offset vector
     */
    public final Vector3D2 getOffset() {
        return offset;
    }

    /**
     * Reduces the unit's hit points.
     * @param hitReduction the amount of hit points to remove
     * @param silent whether to suppress notifications
     */
    public final void reduceHits(int hitReduction, boolean silent) {
        // Hit reduction is ignored while hit points are already depleted (refilling) or energy is
        // gone.
        if (!this.active || !this.enabled || hitPoints <= 0 || this.energy <= 0)
            return;
        // HUD warnings apply only when not silent, the unit is not autoTarget, its tile type is
        // not 9 and matches the current template's level.
        if (!silent && this.tile != null && (!this.autoTarget && this.tile.type != 9) && GameState2.getCurrentTemplate() != null) {
            int level = GameState2.getCurrentTemplate().getLevel();
            if (this.tile.type == level) {
                this.hits += hitReduction;
                // Warning fires once accumulated hits exceed a third of maxHits: with maxHits 30,
                // the 11th point of loss triggers it, and again on every later hit.
                if (this.hits > this.maxHits / 3) {
                    this.triggered = true;
                    this.tile.hud.raiseAlarm(this.tile.type);
                }
            }
        }
        this.hitPoints -= hitReduction;
        if (this.hitPoints <= 0) {
            if (!silent && this.tile != null) {
                if (!this.autoTarget && this.tile.type != 9 && GameState2.getCurrentTemplate() != null) {
                    if (this.tile.type == GameState2.getCurrentTemplate().getLevel())
                        this.tile.hud.alertGroup(this.tile.type, false);
                }

                // A defeat is recorded only for tiles that are neither paused nor hidden, and
                // never when silent.
                if (!this.tile.paused && !this.tile.hidden)
                    GameState2.getGameWorld().recordDefeat(this.tile.type);
            }

            // start refilling the hit points over the duration
            this.animating = true;
            // This overwrites range with the refill duration, so getRange returns the duration
            // after a depletion.
            range = this.duration;
            // Clamped to 0 so the refill in tick starts from empty rather than a negative value.
            this.hitPoints = 0;
            this.elapsed = 0;
        }
        this.updatePercents();
    }

    /**
     * Applies damage to the unit.
     * @param damage the amount of damage to apply
     * @param silent whether to suppress notifications
     */
    public final void applyDamage(int damage, boolean silent) {
        if (!this.active || !this.enabled || this.energy <= 0)
            return;
        if (!silent && this.tile != null && (!this.autoTarget && this.tile.type != 9) && GameState2.getCurrentTemplate() != null) {
            int level = GameState2.getCurrentTemplate().getLevel();
            if (this.tile.type == level) {
                this.damageTaken += damage;
                // Same one-third rule as reduceHits, measured against maxEnergy; past two-thirds
                // the HUD also gets alertGroup with the second flag true.
                if (this.damageTaken > this.maxEnergy / 3) {
                    this.triggered = true;
                    this.tile.hud.raiseAlarm(this.tile.type);
                }

                if (tile != null) {
                    if (this.damageTaken > this.maxEnergy - this.maxEnergy / 3) {
                        tile.hud.alertGroup(tile.type, true);
                    }
                }
            }
        }
        // damage is taken from health first, then stamina, then energy
        int newHealth;
        // Overflow cascades: with health 5, stamina 3 and damage 10, health becomes 0, stamina 0
        // and energy drops by 2.
        if ((newHealth = (int) this.health - damage) < 0) {
            this.health = 0;
            int newStamina;
            if ((newStamina = this.stamina - -newHealth) < 0) {
                this.stamina = 0;
                this.energy -= -newStamina;
            } else {
                this.stamina = newStamina;
            }
        } else this.health = newHealth;

        // Energy is floored at 0. A silent hit marks the unit defeated; a non-silent one only
        // records the hit, leaving defeated unchanged.
        if (this.energy <= 0) {
            this.energy = 0;
            if (silent)
                this.defeated = true;
            else {
                if (tile != null && !tile.paused && !tile.hidden) {
                    GameState2.getGameWorld().recordHit(tile.type);
                }

            }
        }
        this.updatePercents();
    }

    /**
     * Check if the unit is triggered.
     * @return true if triggered, false otherwise
     */
    public final boolean isTriggered() {
        return this.triggered;
    }

    /**
     * Triggers the unit.
     */
    public final void trigger() {
        this.triggered = true;
    }

    /**
     * Check if this unit has any bodies in the specified slot.
     * @param index the slot index to check
     * @return true if this slot has an allocated Body
     */
    public final boolean hasSlot(int index) {
        // Out-of-range indexes return false instead of throwing; slots itself must not be null
        // here (clearSlots makes it null).
        if (index >= 3 || index < 0) {
            return false;
        }

        if (this.slots[index] == null) {
            return false;
        }
        return true;
    }

    /**
     * Apply this unit transform matrix to the given vector.
     * @param vec The vector to apply
     * @return transformed vector
     */
    public final Vector3D2 applyMatrix(Vector3D2 vec) {
        return this.matrix.applyTo(vec);
    }

    /**
     * Set enabled status of this unit.
     * @param enabled The status
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Return if this unit is enabled.
     * @return true if enabled, false otherwise
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Check if out of energy.
     * @return true if this is out of energy
     */
    public final boolean isEnergyEmpty() {
        if (this.energy <= 0)
            return true;
        return false;
    }

    /**
     * Reset cooldown for all bodies in slot 0; the argument is not used.
     * @param slot not used
     */
    public final void resetCooldowns(int slot) {
        // Every body in slot 0 must be non-null, because the loop dereferences each one without
        // checking.
        if (this.slots == null || 0 >= this.slots.length || this.slots[0] == null) {
            return;
        }

        for (int i = 0; i < this.slots[0].length; i++) {
            this.slots[0][i].cooldown = 0;
        }
    }

    /**
     * Removes all slot bodies.
     */
    public final void clearSlots() {
        this.slots = null;

    }

    /**
     * Fire all ready bodies in the specified slot and play their sound effects.
     * @param slot the slot index to fire from
     */
    public final void fireSlot(int slot, long gameTime, boolean loitering, Camera2 cam) {
        // A body fires only once its cooldown strictly exceeds cooldownTime, and the cooldown
        // resets only if fire reports success.
        if (this.slots != null && slot < this.slots.length && slot >= 0 && this.slots[slot] != null) {
            for (int i = 0; i < this.slots[slot].length; i++) {
                if (this.slots[slot][i].cooldown > this.slots[slot][i].cooldownTime) {
                    // fire body and reset its cooldown
                    if (this.slots[slot][i].fire(cam, gameTime, loitering)) {
                        this.slots[slot][i].cooldown = 0;
                        if (sfxActive) {
                            // Types 6 and 7 share one sound; other types play nothing.
                            switch (this.slots[slot][i].kind) {
                                case 4:
                                    Game.sound.play(8);
                                    break;
                                case 5:
                                    Game.sound.play(9);
                                    break;
                                case 6:
                                    Game.sound.play(10);
                                    break;
                                case 7:
                                    Game.sound.play(10);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fire all bodies in the specified slot.
     * @param slot the slot index to fire
     */
    public final void fire(int slot, long gameTime, boolean paused) {
        // The paused argument is not used; firing always uses this unit's own matrix with
        // loitering false.
        fireSlot(slot, gameTime, false, matrix);
    }

    /**
     * Attempt to fire with specific parameters.
     * @param slot the slot index
     * @param slotType the specific slot type within the array
     * @param gameTime current game time
     * @param paused whether the game is paused
     * @return false if a matching body could not fire and has no ammo left, true otherwise
     */
    public final boolean tryFire(int slot, int slotType, long gameTime, boolean paused) {
        int ammoType = slot;
        boolean ret = true;

        if (slots == null)
            return ret;

        if (ammoType < slots.length && ammoType >= 0 && slots[ammoType] != null) {
            // Unlike fireSlot, this returns as soon as the first matching body fires, so at most
            // one body fires per call.
            for (int i = 0; i < slots[ammoType].length; i++) {
                // bodies of type 6 or 7 with a non-negative first parameter only detonate
                if ((this.slots[ammoType][i].kind == 7 || this.slots[ammoType][i].kind == 6) && this.slots[ammoType][i].params[0] >= 0)
                    this.slots[ammoType][i].detonate();
                else if (this.slots[ammoType][i].slot == slotType && this.slots[ammoType][i].cooldown > this.slots[ammoType][i].cooldownTime) {
                    // fire body and reset its cooldown
                    if (this.slots[ammoType][i].fire(this.matrix, gameTime, false)) {
                        if (sfxActive) {
                            switch (this.slots[ammoType][i].kind) {
                                case 4:
                                    Game.sound.play(8);
                                    break;
                                case 5:
                                    Game.sound.play(9);
                                    break;
                                case 6:
                                    Game.sound.play(10);
                                    break;
                                case 7:
                                    Game.sound.play(10);
                            }
                        }
                        this.slots[ammoType][i].cooldown = 0;
                        return ret;
                    } else if (this.slots[ammoType][i].ammo <= 0) {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Update the unit state.
     * Handles the hit point refill animation.
     * @param deltaTime time since last update in milliseconds
     */
    public final void tick(long deltaTime) {

        this.timer += deltaTime;
        if(this.timer > 3000)
            this.timer = 0;
        if (animating) {
            this.elapsed += deltaTime;
            // Linear refill: with duration 1000 and maxHits 30, 500 ms elapsed gives 15 hit
            // points.
            this.hitPoints = (int) ((float) this.elapsed / duration * this.maxHits);
            // The refill stops only once the computed value exceeds maxHits, so the final tick
            // clamps it back to maxHits.
            if(this.hitPoints > this.maxHits) {
                this.hitPoints = this.maxHits;
                this.animating = false;
                this.elapsed = 0;
            }
            this.updatePercents();
        }
    }
}
