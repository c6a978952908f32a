/*
 * Random generation of a unit's items, drop pairs, traits and the actions behind traits, all drawn
 * from Game.random and steered by the current template, stage and mode flags in GameState2 and
 * Game. createItems copies distinct catalog templates, and createDrops returns flat id/amount
 * pairs. createTraits first reuses pool entries of the source's type, then fills the rest at
 * random, giving each layer-0 trait an Action from createAction. createAction picks its target
 * through pickId and prices it from avatar distance and level. Stage 16 is the threshold that
 * opens most of the stronger options.
 */
package unnamed;

public final class ItemCalculator {

	/**
	 * Ids that pickId never returns as a target.
	 */
	private final int[] excludedIds = { 0xa, 0x16, 0x1b, 0x1d, 0x1e, 0x30,
			0x37, 0x38, 0x4c, 0x4f, 0x5b, 0x62 };
	/**
	 * Indexed by unit kind 0 to 4: the percent chance that a unit of that kind passes the first
	 * roll in createDrops, so kind 4 always passes it.
	 */
	private final int[] chances = { 5, 20, 2, 5, 100 };

	/**
	 * Returns null when no items are made; otherwise each slot holds a different type id, because
	 * a slot rerolls until its id matches no earlier slot.
	 */
	public static Player[] createItems(Unit3 type) {
		if (type.getLevel() == 15 && GameState2.getStage() < 16) {
			return null;
		}

		Player[] items = null;
		int stage = GameState2.getCurrentTemplate().getLevel();
		boolean forcedSpecial = (type.getType() == 0xa) && Settings.isTopFighter();
		// One item at template level 1 or for a forced special, else 0 to 5, where 0 ends with
		// null.
		int count = stage == 1 || forcedSpecial ? 1 : Game.random.nextInt(6);
		if (count == 0) {
			return null;
		}

		items = new Player[count];
		for (int i = 0; i < items.length; i++) {
			int id = 0;
			boolean generated = false;
			while (!generated) {
				id = forcedSpecial ? 8 : ItemCatalog.pickType(stage);
				// Outside hard mode with extra drops on, half the rolls replace the picked id with
				// one of five fixed ids.
				if (!Game.hardMode && Game.extraDrops
						&& Game.random.nextInt(2) == 0) {
					switch (Game.random.nextInt(5)) {
					case 0:
						id = 0;
						break;
					case 1:
						id = 0x20;
						break;
					case 2:
						id = 2;
						break;
					case 3:
						id = 5;
						break;
					case 4:
						id = 0x23;
						break;
					}
				}

				generated = true;
				for (int j = 0; j < i; j++) {
					if (items[j] != null && items[j].getType() == id) {
						generated = false;
						break;
					}
				}
			}

			// The slot gets a copy of the catalog template, then its slot load is set from the
			// current template's level and its max mass recomputed.
			items[i] = ItemCatalog.getTemplates()[id].copy();
			items[i].setSlotLoad(GameState2.getCurrentTemplate().getLevel());
			items[i].updateMaxMassFromSelected();
		}

		return items;
	}

	/**
	 * Two entries per drop, id then amount; nextInt(3) gives 0 to 2 drops, so 2 drops make [id0,
	 * amount0, id1, amount1] and 0 returns null.
	 */
	public final int[] createDrops() {
		Unit[] motor = ItemCatalog.getUnits();
		int count = Game.random.nextInt(3);
		if (count == 0) {
			return null;
		}

		int maxSubType = Game.hardMode ? 7 : 3;
		int[] drops = new int[count << 1];
		for (int i = 0; i < drops.length; i += 2) {
			boolean found = false;
			int id = 0;
			int kind = 0;
			// Up to 100 tries: a unit qualifies with no primary, a pass on its kind's chance and
			// on a roll under its min value, a count above 0, neither excluded id, and kind 4 or a
			// sub-type at most 3 (7 in hard mode).
			for (int attempt = 0; attempt < 100 && !found; attempt++) {
				id = Game.random.nextInt(motor.length);
				kind = motor[id].getKind();
				if (motor[id].getPrimary() == null
						&& Game.random.nextInt(100) < this.chances[kind]
						&& Game.random.nextInt(100) < motor[id].getMinValue()
						&& motor[id].getCount() > 0 && id != 0xaf && id != 0xa4
						&& (kind == 4 || motor[id].getSubType() <= maxSubType)) {
					found = true;
				}
			}

			// With no qualifying unit, an id from 0x9a to 0xa3 is used and handled as kind 4.
			if (!found) {
				id = 0x9a + Game.random.nextInt(10);
				kind = 4;
			}

			drops[i] = id;
			// Kind 4 drops get 1 to 9 of the unit, other kinds exactly 1.
			if (kind == 4) {
				drops[i + 1] = 1 + Game.random.nextInt(9);
			} else {
				drops[i + 1] = 1;
			}
		}
		return drops;
	}

	/**
	 * Draws an id until it passes every check: 20% the given level, 80% × 40% = 32% a random link
	 * of the current template's avatar, and the other 48% any id from 0 to 99; template 15 always
	 * takes one of its own links instead.
	 */
	private int pickId(Avatar[] templates, int level) {
		int id = 0;
		boolean valid = false;
		while (!valid) {
			if (Game.random.nextInt(100) < 20) {
				id = level;
			} else if (Game.random.nextInt(100) < 40) {
				int[] links = templates[GameState2.getCurrentTemplate().getId()]
						.getLinks();
				id = links[Game.random.nextInt(links.length)];
			} else {
				id = Game.random.nextInt(100);
			}

			if (GameState2.getCurrentTemplate().getId() == 15) {
				id = GameState2.getCurrentTemplate().getLinks()[Game.random
						.nextInt(GameState2.getCurrentTemplate().getLinks().length)];
			}

			valid = true;
			for (int i = 0; i < this.excludedIds.length; i++) {
				if (id == this.excludedIds[i]) {
					valid = false;
					break;
				}
			}

			int groupId = 0;
			// The owning group is the first avatar whose links contain the id, or 0 when none
			// does.
			for (int i = 0; i < templates.length; i++) {
				if (templates[i].containsLink(id)) {
					groupId = i;
					break;
				}
			}

			if (!GameState2.getUnlocked()[groupId]) {
				valid = false;
			}

			// A group without extras is only allowed when it is the current template itself.
			if (templates[groupId].getExtras() == null
					&& groupId != GameState2.getCurrentTemplate().getId()) {
				valid = false;
			}
		}

		return id;
	}

	public final ItemInfo[] createTraits(Unit3 source) {
		ItemInfo[] pool = GameState2.getSprites();
		int poolCount = 0;
		int stage = GameState2.getStage();
		// Pool entries are reused only after stage 16; before that every slot is generated.
		boolean unlocked = stage > 16;
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].getLevel() == source.getType() && unlocked) {
				poolCount++;
			}
		}

		// The copy loop below stops at this length, as the bar has five places for persons.
		int count = MathUtil.clamp(5, poolCount + 3 + Game.random.nextInt(2));
		ItemInfo[] result = new ItemInfo[count];
		int filled = 0;
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].getLevel() == source.getType() && unlocked && filled < result.length) {
				result[filled++] = pool[i];
			}
		}

		boolean hasUltimate = false;
		// Slots the pool did not fill are generated; sub is the template level, or for 20% of
		// slots a random 0 to 7.
		for (int i = filled; i < result.length; i++) {
			int main = 0;
			int sub = GameState2.getCurrentTemplate().getLevel();
			if (Game.random.nextInt(100) < 20) {
				sub = Game.random.nextInt(8);
			}

			boolean generated = false;
			while (!generated) {
				// Layers 3 and 4 are never drawn, and layer 6 is redrawn when sub is 1.
				main = Game.random.nextInt(7);
				if ((sub == 1 && main == 6) || main == 4 || main == 3) {
					continue;
				}
				generated = true;
			}

			// A third of traits, and layers 5 and 6 before stage 16, fall back to layer 0.
			if (Game.random.nextInt(100) < 33
					|| ((main == 5 || main == 6) && GameState2.getStage() < 16)) {
				main = 0;
			}

			// Sprites show for layer 6, a nonzero sub, or 60% of the rest.
			boolean showSprites = main == 6 || sub != 0
					|| Game.random.nextInt(100) < 60;
			ItemInfo info = new ItemInfo(-1, ItemCatalog.makeName(sub,
					showSprites), source.getType(), GameState2
					.getCurrentTemplate().getId(), sub, showSprites, -1, -1, -1);
			info.setLayer(main);
			info.setData(FaceSprites.generateFaceCode(showSprites, sub));
			if (info.getLayer() == 6) {
				// Layer 6 gets 0 to 2 extra names; the delay is (names + 1) × (700 to 1999), so 2
				// names with a roll of 300 give 3 × 1000 = 3000.
				String[] cards = new String[Game.random.nextInt(3)];
				for (int j = 0; j < cards.length; j++) {
					cards[j] = ItemCatalog.makeName(info.getHeight(), true);
				}

				info.altName = null;
				info.thirdName = null;
				info.nameCount = 0;
				if (cards.length > 0 && cards[0] != null) {
					info.altName = cards[0];
					info.nameCount++;
				}

				if (cards.length > 1 && cards[1] != null) {
					info.thirdName = cards[1];
					info.nameCount++;
				}

				info.setDelay((cards.length + 1)
						* (700 + Game.random.nextInt(1300)));
			} else if (info.getLayer() == 2) {
				// Layer 2 picks a unit that passes the filter; amount is 5 to 19 but 1 for kinds
				// 0, 2 and 3, and the third value is amount × 40% to 159% of the unit's count,
				// e.g. amount 1 and roll 60 give exactly its count.
				Unit[] motor = ItemCatalog.getUnits();
				boolean valid = false;
				int id = 0;
				while (!valid) {
					id = Game.random.nextInt(motor.length);
					if ((Game.hardMode || source.getLevel() != 15
							|| motor[id].getSubType() < 4)
							&& id != 0xaf
							&& id != 0xa4
							&& id != 0x83
							&& motor[id].getPrimary() == null
							&& motor[id].getCount() != 0) {
						valid = true;
					}
				}

				Unit target = motor[id];
				int amount = 5 + Game.random.nextInt(15);
				if (target.getKind() == 3 || target.getKind() == 0
						|| target.getKind() == 2) {
					amount = 1;
				}

				info.setCell(id, amount,
						amount * (int) (((40 + Game.random.nextInt(120)) / 100.0F) * ItemCatalog
								.getUnits()[id].getCount()));
			}

			result[i] = info;
			// Only the first layer-6 trait keeps that layer; later ones become layer 1.
			if (result[i].getLayer() == 6) {
				if (hasUltimate) {
					result[i].setLayer(1);
				}
				hasUltimate = true;
			} else if (result[i].getLayer() == 0) {
				result[i].setHandler(createAction(result[i]));
			}
		}

		GameWorld map = GameState2.getGameWorld();
		// For types 2, 3, 0, 1 in that order, a world past its limit turns the first side-B trait
		// not yet on layer 7 into a layer-7 trait of that type, so each type replaces at most one
		// slot.
		int[] debuffTypes = { 2, 3, 0, 1 };
		for (int i = 0; i < debuffTypes.length; i++) {
			int type = debuffTypes[i];
			if (map.isPastLimit(type)) {
				for (int j = 0; j < result.length; j++) {
					if (result[j].isSideB() && result[j].getLayer() != 7) {
						result[j] = null;
						result[j] = new ItemInfo(-1, ItemCatalog.makeName(type,
								true), source.getType(), GameState2
								.getCurrentTemplate().getId(), type, true, -1,
								-1, -1);
						result[j].setLayer(7);
						result[j]
								.setData(FaceSprites.generateFaceCode(true,
										type));
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds the action for a trait: target id, type, level and offset values, then a cost and
	 * heal power both rounded at 50.
	 */
	public final Action createAction(ItemInfo info) {
		new MaterialTable();
		Avatar[] templates = MaterialTable.getAvatars();
		int id = pickId(templates, info.getLevel());
		if (GameState2.getCurrentTemplate().getId() == 15) {
			id = GameState2.getCurrentTemplate().getLinks()[0]
					+ Game.random.nextInt(4);
		}

		boolean generated = false;
		int type = 0;
		// Any type from 0 to 12 except 8; type 8 comes only from layer 5 below.
		while (!generated) {
			type = Game.random.nextInt(13);
			if (type != 8) {
				generated = true;
			}
		}

		// Before stage 16 the type is instead one of 11, 0, 7, 4 or 12.
		if (GameState2.getStage() < 16) {
			switch (Game.random.nextInt(5)) {
			case 0:
				type = 0xb;
				break;
			case 1:
				type = 0;
				break;
			case 2:
				type = 7;
				break;
			case 3:
				type = 4;
				break;
			case 4:
				type = 0xc;
				break;
			}
		}

		if (type == 12) {
			id = info.getLevel();
		}

		if (info.getLayer() == 5) {
			type = 8;
			id = info.getLevel();
		}

		// Types 11 and 0 reroll the target until it differs from the selected unit's type.
		if (type == 0xb || type == 0) {
			for (; id == GameState2.getSelectedUnit().getType(); id = pickId(
					templates, info.getLevel())) {
			}
		}

		int range = info.getHeight();
		ItemInfo parent = info;
		String name = info.name;
		int count = 0;
		int z = 0;
		int x = 0;
		int level;
		// Level is 1 or 2 before stage 16, else 1 to 9.
		if (GameState2.getStage() < 16) {
			level = 1 + Game.random.nextInt(2);
		} else {
			level = 1 + Game.random.nextInt(9);
		}

		// Type 8 takes a unit index from 0x61 upward, 5 to 19 of it, and that unit's sub-type as
		// level; for other types z grows with level, e.g. type 3 at level 5 gives 2 + 8 × 0.5 = 6
		// and type 0 at level 10 gives 100.
		if (type == 8) {
			Unit[] motor = ItemCatalog.getUnits();
			boolean valid = false;
			while (!valid) {
				x = 0x61 + Game.random.nextInt(motor.length - 97);
				if (motor[x].getCount() == 0 || x == 0xaf || x == 0xa4
						|| x == 0x83) {
					continue;
				}
				valid = true;
			}

			z = 5 + Game.random.nextInt(15);
			level = motor[x].getSubType();
		} else if (type == 3 || type == 5) {
			z = 2 + (int) (8 * (level / 10.0F));
			x = type == 3 ? 116 : 117;
		} else if (type == 0) {
			z = 5 + (int) (95 * (level / 10.0F));
			x = Game.random.nextInt(7);
		} else if (type == 0xb) {
			z = 2 + (int) (18 * (level / 10.0F));
		} else if (type == 2) {
			z = 2 + Game.random.nextInt(4);
		}

		level = MathUtil.clamp(10, level);

		float dist = PathUtils.vectorDistance(
				templates[GameState2.getSelectedUnit().getLevel()],
				templates[PathUtils.getSlot(id).getLevel()]);

		// Base 1500 + level/10 × 5500 scaled by 1 + dist/1200, plus 200 per game level: level 4,
		// dist 600, game level 3 give 3700 × 1.5 + 600 = 6150.
		float distOffset = dist / 1200.0F;
		int distBase = 1500 + (int) ((level / 10.0F) * 5500.0F);
		float distMask = distBase * (1.0F + distOffset);

		float cost = (distMask + GameState2.getLevel() * 200);
		switch (type) {
		default:
			break;
		case 7:
			cost *= 0.7F;
			break;
		case 9:
			cost *= 1.2F;
			break;
		case 8:
			cost = cost / 2.0F + (z * ItemCatalog.getUnits()[x].getMidpoint()
					* 3);
			break;
		case 11:
			cost *= 0.6F;
			cost += z * (cost / 5.0F);
			break;
		case 5:
		case 3:
			cost *= 2.0F;
			break;
		}

		// For a whole cost this lands on a multiple of 50: 6160 has remainder 10 and becomes 6150,
		// while 6175 has 25 and becomes 6200.
		int remainder = ((int) cost) % 50;
		float finalCost = ((cost + remainder) % 50.0F == 0.0F) ? cost
				+ remainder : cost - remainder;
		Action action = new Action(type, name, info.getData(), range,
				(int) finalCost, id, level);
		// Heal power is a tenth of the cost plus a random part below that tenth, halved for type
		// 8, then rounded at 50 like the cost.
		int healPower = (int) (finalCost / 10.0F + Game.random
				.nextInt((int) finalCost / 10));
		if (type == 8) {
			healPower *= 0.5F;
		} else if (type == 6) {
			action.setLabel(ItemCatalog.makeName(0, true));
		}
		int healRemainder = healPower % 50;
		action.setIndex(((healPower + healRemainder) % 50 == 0) ? healPower
				+ healRemainder : healPower - healRemainder);
		action.setOffset(x, z);
		return action;
	}
}
