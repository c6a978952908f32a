package unnamed;

public final class TaskCondition {

	private HintBanner owner;

	private int threshold;

	private int variant;

	// selects the check performed by evaluate()
	private int kind;

	private int target;			// the value used for comparing against

	private int[] indices;		// unit indices checked by the list based kinds
	private boolean satisfied;	// true when the condition has been evaluated as true
	private boolean latched;

	private int lastValue;		// collectible count seen on the previous evaluation (kind 0)

	/**
	 * indices becomes the single-entry list { target }.
	 */
	public TaskCondition(int threshold, int variant, int kind, int target) {
		this.threshold = threshold;
		this.variant = variant;
		this.kind = kind;
		this.target = target;
		indices = new int[] { target };
		this.satisfied = false;
		this.latched = false;
	}

	// the first three arguments are ignored; always a kind 9 check over the given indices
	public TaskCondition(int variant, int value, int kind, int[] target) {
		this.threshold = 853;
		this.variant = 0;
		this.kind = 9;
		this.target = target[0];
		// The array is kept as given, so later changes by the caller are seen here; an empty array
		// throws on target[0] above.
		indices = target;
		this.satisfied = false;
	}

	public final int getThreshold() {
		return threshold;
	}


	public final int getVariant() {
		return variant;
	}


	public final void setOwner(HintBanner owner) {
		this.owner = owner;
	}

	public final boolean isSatisfied() {
		return satisfied;
	}

	public final boolean isLatched() {
		return latched;
	}

	public final void latch() {
		latched = true;
	}

	/**
	 * Once satisfied, this returns false on every later call, so true is reported exactly once and
	 * owner.setCurrent runs once per condition.
	 */
	public final boolean evaluate(long elapsed, CarController carObj) {
		if(satisfied) {
			return false;
		}

		boolean value = false;

		switch(kind) {

		// the collectible count went up right after it was equal to 'target'
		case 0: {
			Statistics carry = carObj.getCollectible();
			// lastValue starts at 0, so with target 0 the first rise from zero counts; a jump of
			// several at once still counts if the old count equalled target.
			if(carry != null && carry.getCurrentIndex() > lastValue && lastValue == target) {
				value = true;
			}
			if(carry != null) {
				lastValue = carry.getCurrentIndex();
			}
			break;
		}

		// any listed unit has no energy left
		case 1: {
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				if(units[indices[i]].isEnergyEmpty()) {
					value = true;
					break;
				}
			}
			break;
		}

		// any listed hostile unit has no energy left
		case 2: {
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				if(units[indices[i]].hostile && units[indices[i]].isEnergyEmpty()) {
					value = true;
					break;
				}
			}
			break;
		}

		case 3: {
			value = ( carObj.track.getRemainingUnits() <= 0 );
			break;
		}

		case 4: {
			value = ( carObj.track.getWaveCount() <= 0 );
			break;
		}

		// at least 'target' ms have elapsed
		case 5: {
			value = ( elapsed >= (long)target );
			break;
		}

		// the owner's condition 'target' is satisfied
		case 6: {
			// Requires setOwner to have been called; 'other' may be this same condition, which is
			// never satisfied at this point.
			TaskCondition other = owner.getCondition(target);
			value = other.satisfied;
			break;
		}

		case 8: {
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				if(units[indices[i]].checkTilePause() || !units[indices[i]].isEnabled()) {
					continue;
				}
				value = true;
				break;
			}
			break;
		}

		// every listed unit has no energy left
		case 9: {
			value = true;
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				if(!units[indices[i]].isEnergyEmpty()) {
					value = false;
					break;
				}
			}
			break;
		}

		case 10: {
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				if(units[indices[i]].hostile && units[indices[i]].isEnabled()) {
					value = true;
					break;
				}
			}
			break;
		}

		case 11: {
			value = ( carObj.track.checkPrimary((int)elapsed) );
			break;
		}

		// any listed unit is below half of its maximum energy
		case 12: {
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				// Compared doubled, so with max energy 7 energy 3 counts as below half.
				if(units[indices[i]].getEnergy() * 2 >= units[indices[i]].getMaxEnergy()) {
					continue;
				}
				value = true;
				break;
			}
			break;
		}

		case 14: {
			Unit2[] turrets = carObj.vehicle.getGroup();
			value = ( ((Turret)turrets[target].getTile()).isReady() );
			break;
		}

		case 15: {
			Unit2[] units = carObj.vehicle.getGroup();
			value = false;
			for(int i = 0; i < units.length; i++) {
				if(units[i].isEnergyEmpty() && !units[i].checkTilePause()) {
					value = true;
					break;
				}
			}
			break;

		}

		case 16: {
			Unit2[] units = carObj.vehicle.getGroup();
			value = false;
			for(int i = 0; i < units.length; i++) {
				if(units[i].checkTilePause() || !units[i].isEnabled() || units[i].isArmed()) {
					continue;
				}
				value = true;
				break;
			}
			break;
		}

		// every unit other than 'target' is flagged or has no energy left
		case 17: {
			Unit2[] units = carObj.vehicle.getGroup();
			value = true;
			for(int i = 0; i < units.length; i++) {
				if(i == target || units[i].checkTilePause() || units[i].isEnergyEmpty()) {
					continue;
				}
				value = false;
				break;
			}
			break;
		}

		case 18: {
			Unit2[] units = carObj.vehicle.getGroup();
			value = ( ((Turret)units[target].getTile()).isOverheated() || ((Turret)units[target].getTile()).isCooling() );
			break;
		}

		// any listed unit is below three quarters of its maximum energy
		case 19: {
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < indices.length; i++) {
				// Compared times four, so with max energy 10 energy 7 counts as below three
				// quarters.
				if(units[indices[i]].getEnergy() * 4 >= units[indices[i]].getMaxEnergy() * 3) {
					continue;
				}
				value = true;
				break;
			}
			break;
		}

		// at least 'target' units have no energy left
		case 20: {
			value = false;
			int counter = 0;
			Unit2[] units = carObj.vehicle.getGroup();
			for(int i = 0; i < units.length; i++) {
				if(units[i].isEnergyEmpty()) {
					counter++;
				}
				// Checked after every unit, so a target of 0 or less is met at the first unit; an
				// empty unit list leaves it false.
				if(counter >= target) {
					value = true;
					break;
				}
			}
			break;
		}

		case 21: {
			Unit2[] units = carObj.vehicle.getGroup();
			if(units[target].getTile().selected) {
				value = true;
			}
			break;
		}

		case 22: {
			if(carObj.track.points >= target) {
				value = true;
			}
			break;
		}

		case 23: {
			Path scene = carObj.scene;
			if(scene.ghostModel != null && scene.ghostModel instanceof PlayerUnit) {
				value = true;
			}
			break;
		}

		case 24: {
			Unit2[] units = carObj.vehicle.getGroup();
			value = ( !units[target].isEnabled() && !units[target].isEnergyEmpty() );
			break;
		}
		}

		// A false result is stored too, so the condition is checked again on the next call.
		satisfied = value;

		if(satisfied) {
			owner.setCurrent(this);
		}

		return value;
	}

}
