package unnamed;

public final class RequirementCheck {

	private int kind;	// selects the check performed by test()

	private int limit;	// first value to check against (for a range, starting point)
	private int end;	// end point (for a range)
	
	private LevelScene context;

	public RequirementCheck(int type, int first, LevelScene ctx) {
		kind = type;
		limit = first;
		context = ctx;
	}

	public RequirementCheck(int type, int first, int last, LevelScene ctx) {
		this(type, first, ctx);
		end = last;
	}

	/**
	 * 'data' is only read by kind 3; unlisted kinds return false.
	 */
	public final boolean test(int data) {
		boolean state = false;
		Projectile[] enemies;
		int count;
		switch(kind) {
		case 0:
			state = ( context.getRemainingUnits() == 0);
			break;
	
		case 1:
			state = ( context.getUnits()[limit].isCooling() );
			break;
	
		case 2:
			state = ( context.getWorld().isStunned() );
			break;
		
		case 3:
			state = data > limit;
			break;
		
		case 4:
			state = ( context.getSounds()[limit].isLatched() );
			break;
		
		case 5:
			state = ( context.getWaveCount() == 0 );
			break;
	
		case 6:
			state = ( context.getUnits()[limit].isCooling() );
			break;
	
		// the first 'limit' units are all cooling
		case 7:
			Projectile[] units = context.getUnits();
			count = 0;
			// Only the first 'limit' units are checked; limit 0 is always true.
			for(int i = 0; i < limit; i++) {
				if(units[i].isCooling()) {
					count++;
				}
			}
			state = ( count == limit );
			break;
	
		// more than 'limit' enemies are cooling
		case 8:
			enemies = context.getEnemies();
			count = 0;
			for(int i = 0; i < enemies.length; i++) {
				if(!enemies[i].isCooling()) {
					continue;
				}
				count++;
			}
			state = ( count > limit );
			break;
	
		// true only when there are more than 'limit' enemies and 'limit' is not positive
		case 9:
			enemies = context.getEnemies();
			// The loop returns on index 'limit' when more than 'limit' enemies exist; otherwise
			// falls through with false.
			for(int i = 0; i < enemies.length; i++) {
				if(i >= limit) {
					return ( 0 >= limit );
				}
			}
			break;
	
		// always false
		case 10:
			enemies = context.getEnemies();
			for(int i = 0; i < enemies.length; i++) {
				if(i >= limit) {
					return false;
				}
			}
			break;
	
		case 11:
			state = ( ((Turret)context.getUnits()[limit]).isReady() );
			break;
		
		case 12:
			state = ( ((Turret)context.getUnits()[limit]).isEngaged() );
			break;
			
		case 14:
			state = ( (context.points >= limit) );
			break;
			
		case 15:
			state = ( context.getUnits()[limit].stage.isEnabled() );
			break;
		
		// every unit is a ready turret
		case 16: {
			units = context.getUnits();
			// Every unit is cast to Turret, so a non-turret unit throws ClassCastException; no
			// units means true.
			for(int i = 0; i < units.length; i++) {
				if(((Turret)units[i]).isReady()) {
					continue;
				}
				return false;
			}
			state = true;
			break;
		}
		
		// any unit is an engaged turret
		case 17: {
			units = context.getUnits();
			for(int i = 0; i < units.length; i++) {
				if(!((Turret)units[i]).isEngaged()) {
					continue;
				}
				state = true;
				break;
			}
			break;
		}
		
		// all units in [limit, end) are cooling
		case 18: {
			units = context.getUnits();
			count = 0;
			for(int i = limit; i < end; i++) {
				if(units[i].isCooling()) {
					count++;	
				}
			}
			// When end is at most limit the loop does nothing and the check is count == end -
			// limit, true only if end == limit.
			state = ( count == end - limit );
			break;
		}
		
		case 19: {
			state = context.isDone();
			break;
		}
		
		// all units in [limit, end) are cooling and of type 8, compared with losses against kills
		case 20:
		case 21: {
			units = context.getUnits();
			count = 0;
			for(int i = limit; i < end; i++) {
				if(units[i].isCooling() && units[i].type == 8) {
					count++;	
				}
			}
			
			if(kind == 20) {
				state = ( count == end - limit && context.losses > context.kills );
			} else {
				state = ( count == end - limit && context.losses <= context.kills );
			}
			
			break;
		}

		// the last sound is latched
		case 22:
			// An empty sounds array throws here.
			state = context.getSounds()[context.getSounds().length - 1].isLatched();
			break;
			
		case 23:
			state = context.getUnits()[limit].selected;
			break;
			
		case 25:
			state = ( context.getUnits()[limit].priority == 0 );
			break;
		}

		return state;
	}

	/**
	 * Only kind 3, the 'data > limit' check, counts as final.
	 */
	public final boolean isFinal() {
		if(kind == 3) {
			return true;
		}
		return false;
	}
}
