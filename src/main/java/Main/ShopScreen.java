/*
 * Runs a shop menu over a 3D scene: it lists the selected unit's trait entries (ItemInfo), slides
 * the engine camera to the scene model at the cursor, and walks the player through offers, option
 * choices, confirmations and purchases. The constructor calls reload and loads the scene. After
 * that, handleKey and render are called with the shared fields state, cursor, items, lines,
 * scrollOffset and the open flags, and release disposes the scene. handleKey sends keys first to
 * an open dialog, then to an open message box, and only then to the state machine. Purchases
 * change GameState2 and set the flag that isChanged reports.
 */
package Main;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.RenderNode;
import unnamed.Camera;
import unnamed.FaceSprites;
import unnamed.FigureActor;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ImageLoader;
import unnamed.ItemCalculator;
import unnamed.ItemCatalog;
import unnamed.MaterialTable;
import unnamed.MathUtil;
import unnamed.MenuItem;
import unnamed.MessageBox;
import unnamed.Settings;
import unnamed.ItemInfo;
import unnamed.TextData;
import unnamed.TextRenderer;
import unnamed.Tween;
import unnamed.Unit;
import unnamed.Util;
import unnamed.Vector3D2;
import unnamed.LevelScene;

/**
 * One instance owns the scene, the camera tweens and all menu state. handleKey returning false is
 * the only signal that the screen should be left.
 */
public final class ShopScreen {

	/**
	 * Set when item action show a dialog
	 */
	private DialogView dialog;

	/**
	 * Shared by the Yes/No purchase confirmation (confirming) and by plain notices (messageOpen).
	 * Its current Yes/No choice is read through isConfirmed. reload replaces it with a new box.
	 */
	private MessageBox partyWindow;

		/**
		 * Created lazily the first time the detail option is chosen for a layer 2 or 3 entry. The
		 * two images below are loaded at that same moment.
		 */
		private StatsScreen itemPanel;
		/**
		 * Captured in reload and handed back to the engine when the list is left.
		 */
		private Camera camera;

	/**
	 * Loaded once, together with itemPanel, and kept for later detail views.
	 */
	private Image itemsImage, itemTypesImage;

	/**
	 * Shop state
	 * 0 choose item
	 * 1 text pages, then back to the options
	 * 2 dialog shows options
	 * 3 text pages, then back to the item list
	 */
	private int state;

	/**
	 * Set when we want to get to screen action
	 */
	private boolean pendingAction;

	/**
	 * When showing a message box, user can confirm or cancel action
	 */
	private boolean confirming, messageOpen, itemShown;

	/**
	 * Index into items, itemIcons and menu.getUnits() at once. The scene must hold at least as
	 * many units as there are items. It wraps at both ends.
	 */
	private int cursor;

	/**
	 * Re-read from the selected unit on every reload, so it can shrink after the constructor drops
	 * an entry.
	 */
	private ItemInfo[] items;

	/**
	 * textX is the left edge of option lines and part of every wrap width. menuY is recomputed on
	 * each render from the state and the option count.
	 */
	private int textX, menuY;

	/**
	 * textLeft places text pages to the right of the face frame.
	 */
	private int textY, textLeft;

	/**
	 * Index of the first wrapped line shown. It moves in steps of 4 because a page holds 4 lines.
	 */
	private int scrollOffset;
	/**
	 * Wrapped text shown in states 1 and 3, and still shown above the options in state 2.
	 */
	private String[] lines;

	/**
	 * Highlighted option in state 2. It wraps within the option count computed in handleKey.
	 */
	private int choiceIndex;

	/**
	 * While set, every key goes to dialog and render draws only the dialog.
	 */
	private boolean dialogOpen;

	public ShopScreen() {
		// Runs first so that items is filled before it is searched.
		reload();

		// drop the first selected entry of layer 6 or of handler type 12
		int index = -1;
		// Only the first entry that is selected and either on layer 6 or on layer 0 with a type 12
		// handler is removed.
		for (int i = 0; i < items.length; i++) {
			ItemInfo ci = items[i];
			if ((ci.getLayer() == 6 || (ci.getLayer() == 0 && ci.getHandler() != null && ci.getHandler().getType() == 12)) && ci.isSelected()) {
				index = i;
				break;
			}
		}

		// Copies every entry except the one at index. Example: 5 entries and index 2 give a 4-slot
		// array of items[0..1] followed by items[3..4].
		if (index >= 0) {
			ItemInfo[] tmp = new ItemInfo[items.length - 1];

			if (index == 0) {
				System.arraycopy(items, 1, tmp, 0, tmp.length);
			} else {
				System.arraycopy(items, 0, tmp, 0, index);
				System.arraycopy(items, index + 1, tmp, index, tmp.length - index);
			}

			// The shorter array is written back into the unit and then re-read through reload, so
			// items and itemIcons stay the same length.
			GameState2.getSelectedUnit().setTraits(tmp);

			reload();
		}

		if (menu == null)
			menu = new LevelScene(4);
		while (!menu.loadLevel());

		// cursor is still 0 here, so the camera starts sliding toward unit 0. The z target sits
		// 1000 in front of the model; handleKey applies the same offset.
		scrollX = new Tween(Game.engine.getCamera().getPositionX(), menu.getUnits()[0].model.getPositionX());
		scrollY = new Tween(Game.engine.getCamera().getPositionZ(), menu.getUnits()[0].model.getPositionZ() - 1000);

        // Builds the lighting effect that marks the unit at the cursor. handleKey moves it from
        // unit to unit.
        Light light = new Light();
        light.setAmbIntensity(0x1000);
        light.setDirIntensity(0x1000);
		lightEffect = new Effect3D(light, 0, true, FigureActor.texture);

		((FigureActor)menu.getUnits()[cursor].model).effectOverride = lightEffect;
	}

	public final void reload() {
		// The trait array is taken from the selected unit, so any change to that unit shows up
		// here.
		items = GameState2.getSelectedUnit().getTraits();

		if (items != null) {
			// One face image set per entry, parallel to items. render indexes it by cursor.
			itemIcons = new Image[items.length][];
		}
		for (int i = 0; i < items.length; i++) {
			itemIcons[i] = FaceSprites.loadFaces(items[i].getData());
		}

		textX = 9;
		textY = 21;
		// Text begins 10 pixels to the right of the face frame.
		textLeft = FaceSprites.frameWidth + 10;

		partyWindow = new MessageBox();

		// Skipped after release, because menu is null by then.
		if (menu != null)
			menu.prepareFrame();

		// Clears any purchase that was still waiting for its follow-up dialog.
		pendingAction = false;

		// One flag per hint index from nextInt(20) in showItemMessage. Recreating the array lets
		// hints repeat after a reload.
		rolled = new boolean[20];
        for (int i = 0; i < rolled.length; i++) {
            rolled[i] = false;
        }

		camera = Game.engine.getCamera();
		// The bar's camera looks along +z at the persons, as the engine's first camera does; the
		// hangar turns it back when it is shown again.
		camera.setRotation(0, 2048, 0);
	}

	/**
	 * Afterward, render skips the scene. The key paths in state 0 still read menu.
	 */
	public final void release() {
		itemIcons = null;
		if (menu != null)
			menu.dispose();
		menu = null;
	}

	/**
	 * Returns true while the screen stays open. The only false result is key 8192 in state 0.
	 */
	public final boolean handleKey(int key) {
		if (dialogOpen) {
			// When the dialog reports that it has closed, the scene frame is prepared again,
			// because the dialog had taken over rendering.
			if (dialog.handleKey(key) == false) {
				dialogOpen = false;
				menu.prepareFrame();
			}
			return true;
		} else if (messageOpen) {
			if (key == 256) {
				// A locked-item notice was answered. Only when Yes is selected is the game
				// screen asked to fade out.
				if (confirmPending) {
					if (partyWindow.isConfirmed()) {
						GameScreen.fadeOutPending = true;
						confirmPending = false;
					}
					messageOpen = false;
					return true;
				}
				messageOpen = false;
			}
			// Keys 4 and 32 move the box's Yes/No choice while a notice is open. After a plain
			// notice is closed with 256, this point is still reached but neither branch matches.
			if (key == 4)
				partyWindow.selectYes();
			else if (key == 32)
				partyWindow.selectNo();
			return true;
		}

        switch (state) {

	 		case 0: { // choose item

				boolean updated = false;
				// Keys 2 and 32 step back, and 64 and 4 step forward, wrapping around. Example: 3
				// items with cursor 0 stepped back give cursor 2.
				if (key == 2 || key == 32) {
					cursor--;
					if (cursor < 0)
						cursor = items.length - 1;
					updated = true;
				}
				if (key == 64 || key == 4) {
					cursor++;
					if (cursor >= items.length)
						cursor = 0;
					updated = true;
				}

				if (updated) {
					RenderNode nearActor = menu.getUnits()[cursor].model;
					// Each tween restarts from the camera's current position, so a move made while
					// the camera is still sliding carries on from where it is.
					scrollX.reset(Game.engine.getCamera().getPositionX(), nearActor.getPositionX());
					scrollY.reset(Game.engine.getCamera().getPositionZ(), nearActor.getPositionZ() - 1000);

					// The highlight is cleared on units 0 to items.length-1, then put back on the
					// cursor's unit alone.
					for (int i = 0; i < items.length; i++) {
						((FigureActor)menu.getUnits()[i].model).effectOverride = null;
					}

					((FigureActor)menu.getUnits()[cursor].model).effectOverride = lightEffect;
				}

				if (key == 8192) {
					// The camera captured in reload is restored before the list is left.
					Game.engine.setCamera(camera);
					return false;
				}

				if (key == 16384 || key == 256) {
					// showItemMessage fills lines and moves to state 1 or state 3.
					showItemMessage();
				}
			} break;

			case 1:
			case 3: {
				if (key == 8192) {
					// Offsets are multiples of 4, so ">= 3" means that at least one earlier page
					// exists. On the first page, state 1 goes back to the list, while state 3
					// stays where it is.
					if (scrollOffset >= 3) {
						scrollOffset -= 4;
					} else if (state == 1) {
						state = scrollOffset = 0;
					}
				}
				if (key == 16384 || key == 256) {
					boolean allowFurther = false;

					// Steps one page forward while more lines follow. Example, state 1 with 10
					// lines on a layer other than 1: the offset goes 0 then 4, and the next press
					// reaches 8, which is at least 6, so leaving is allowed on that same press.
					// The last page then stays visible above the options in state 2.
					if (scrollOffset < lines.length - 4) {
						scrollOffset += 4;

						if (items[cursor].getLayer() != 1 && state == 1 && scrollOffset >= lines.length - 4 ||
							state == 3 && scrollOffset >= lines.length) {
							allowFurther = true;
						}
					}
					else
						allowFurther = true;

					if (allowFurther) {
						choiceIndex = 0;
						ItemInfo currentItem = items[cursor];

						// Layer 1 entries have no option menu, so they always return to the list.
						if (currentItem.getLayer() == 1) {
							state = 0;
						} else {
							state = state == 1 ? 2 : 0;

							// we came from item use and it is done
							if (state == 0 && pendingAction) {
								DialogView ov = ((GameScreen)Game.screens[1]).overlayView;
								if (ov == null) {
									((GameScreen)Game.screens[1]).overlayView = new DialogView(false, null, true, currentItem.getOffsetA());
									ov = ((GameScreen)Game.screens[1]).overlayView;
								} else {
									ov.open(false, null, true, currentItem.getOffsetA());
								}
								dialog = ov;
								dialogOpen = true;
								pendingAction = false;
							}
						}
					}
				}

			} break;

	 		case  2: {
				// 5 options when the handler is active, 4 for layers 2 and 3, and 3 otherwise. The
				// handler check comes first, so an active handler wins even on layer 2 or 3.
				int numAvailableOptions = 3;
				if (items[cursor].getHandler() != null && items[cursor].getHandler().isActive())
					numAvailableOptions = 5;
				else if (items[cursor].getLayer() == 2 || items[cursor].getLayer() == 3) {
					numAvailableOptions = 4;
				}

				// item description
				if (itemShown) {
					// While the stats panel is shown, only key 8192 hides it. Every other key is
					// swallowed.
					if (key == 8192) {
						itemShown = false;
					}
					return true;
				}

				// confirmation dialog
				if (confirming) {
					if (key == 4)
						partyWindow.selectYes();
					if (key == 32)
						partyWindow.selectNo();
					if (key == 256) {
						// The purchase is committed only when Yes is confirmed. With No, the code
						// below simply clears confirming.
						if (partyWindow.isConfirmed()) {
							// Picks one of 3 consecutive base messages at random. Later cases add
							// to it or replace it.
							String msgText = Game.texts.getText(483 + Game.random.nextInt(3));

							// Take an item out of the action/weapon slot
							ItemInfo ci = items[cursor];

							int currentLayer = ci.getLayer();

							switch (currentLayer)
							{
								// Before a new action or weapon is equipped, the current side
								// mission, if any, is undone. For types 0, 3 and 5 the first flagged unit
								// with id 116 is removed; type 11 resets the selected index to 0.
								case 0:
								case 5:
									if (GameState2.getSecondaryAction() != null && !GameState2.getSecondaryAction().isEmpty()) {
										// Remove action
										if (GameState2.getSecondaryAction().getType() == 0 ||
											GameState2.getSecondaryAction().getType() == 3 ||
											GameState2.getSecondaryAction().getType() == 5) {
											Unit[] fitted = GameState2.getPlayer().getFittedEquipment();
											if (fitted != null) {
												for (int i = 0; i < fitted.length; i++) {
													if (fitted[i].isFlagged() && fitted[i].getId() == 116) {
														GameState2.getPlayer().reduceFittedBy(fitted[i]);
														changed = true;
														break;
													}
												}
											}
										} else if (GameState2.getSecondaryAction().getType() == 11) {
											GameState2.setSelectedIndex(0);
										}

										if (!GameState2.getSecondaryAction().getHandler().isSideB()) {
											GameState2.getSecondaryAction().getHandler().setSelected(false);
										}

										// The old action is cleared before the new handler is
										// installed, so at most one secondary action is active.
										GameState2.setSecondaryAction(Action.EMPTY);
									}

									// Add new action
									if (ci.getHandler().getType() == 0) {
										Unit cargo = ItemCatalog.getUnits()[116];
										cargo = cargo.withAmount(ci.getHandler().getOffsetY());
										cargo.setFlagged(true);
										GameState2.getPlayer().addFittedEquipment(cargo);
									} else if (ci.getHandler().getType() == 11) {
										GameState2.setSelectedIndex(ci.getHandler().getOffsetY());
									}

									// Type 12 swaps in its own text. Every other type appends a
									// random second sentence.
									if (ci.getHandler().getType() == 12)
										msgText = Game.texts.getText(489);
									else {
										msgText += " ";
										msgText += Game.texts.getText(486 + Game.random.nextInt(3));
									}

									// Each counter rises only if this entry's option 4 (enabled)
									// or option 3 (enabledDrawState) was not used before the
									// purchase.
									if (ci.getHandler().isActive()) {
										if (!ci.enabled) {
											GameState2.bonusK++;
										}
										if (!ci.enabledDrawState) {
											GameState2.bonusL++;
										}
									}

									// The handler becomes the secondary action and is linked back
									// to its entry. reload then rebuilds items, icons and the
									// message box.
									GameState2.setSecondaryAction(ci.getHandler());
									GameState2.getSecondaryAction().setHandler(ci);

									reload();
									changed = true;
									break;

								case 2: // Unit
									// getRadius is the price for layers 2, 3 and 4, and it is
									// checked against the score before the confirmation appears.
									GameState2.addScore(-ci.getRadius());
									GameState2.getPlayer().addFittedEquipment(
										ItemCatalog.getUnits()[ci.getCellX()].withAmount(
											ci.getCellY()
										)
									);

									// Catalog ids 132 to 153 map onto learned[0..21]. Example:
									// cellX 140 sets learned[8].
									if (ci.getCellX() >= 132 && ci.getCellX() < 154) {
										GameState2.learned[ci.getCellX() - 132] = true;
									}

									changed = true;
									break;

								case 3: // Unit alt

									GameState2.addScore(-ci.getRadius());

									// Only the first enemy whose stage index equals offsetB is
									// cleared.
									for (int i = 0; i < GameState2.getEnemies().length; i++) {
										if (GameState2.getEnemies()[i].getStageIndex() == ci.getOffsetB()) {
											GameState2.getEnemies()[i].markCleared();
											break;
										}
									}

									changed = true;
									break;

								case 4: // Material
									GameState2.addScore(-ci.getRadius());
									GameState2.unlock(ci.getOffsetA(), true);

									changed = true;
									// Makes the next exit from the message pages back to the list
									// open the overlay dialog.
									pendingAction = true;
									break;

								case 6: // Name

									// Layer 6 uses getDelay as its price. This case leaves changed
									// unset.
									GameState2.bonusM += 1 + ci.getNameCount();

									GameState2.setNames(ci.getNames());
									GameState2.stateCode = ci.getHeight();
									// Set to 10 * 60 * 1000 = 600000.
									GameState2.tickCount = 10 * 60 * 1000;

									GameState2.rawBytes = ci.getData();

									// The same amount is added under Settings.isTopAce and
									// subtracted otherwise. The offer text differs in the same
									// way.
									if (Settings.isTopAce()) {
										GameState2.addScore(ci.getDelay());
									} else {
										GameState2.addScore(-ci.getDelay());
									}

									break;

								case 7: // Skill upgrade

									GameState2.getGameWorld().pushDirection(ci.getHeight());

									// getDelay here is the cost that showItemMessage stored for
									// layer 7 entries.
									GameState2.addScore(-ci.getDelay());

									break;

							}

							// Marks the entry as taken. Selected entries later show a taken text,
							// and the constructor drops layer 6 or type 12 ones.
							ci.setSelected(true);

							// Every wrap uses the width left after both margins. Example: a
							// 176-pixel screen, textX 9 and a 40-pixel face frame leave 176 - 9 -
							// 50 = 117 pixels.
							lines = TextRenderer.wrapLines(msgText,
									Game.width - textX - textLeft);
							// State 3 returns to the list once the message has been paged through.
							state = 3;
							scrollOffset = 0;
						}

						// Cleared for both Yes and No.
						confirming = false;

						return true;
					}
					return true;
				}

				// Key 2 steps up and key 64 steps down, wrapping within the option count. Example:
				// with 5 options, stepping up from 0 gives 4.
				if (key == 2) {
					choiceIndex--;
					if (choiceIndex < 0)
						choiceIndex = numAvailableOptions - 1;
				}
				if (key == 64) {
					choiceIndex++;
					if (choiceIndex >= numAvailableOptions)
						choiceIndex = 0;
				}

				if (key == 16384 || key == 256) {
					boolean isBlocked = false;

					String msgText = "";

					switch (choiceIndex) {

						case 0: // equip
							ItemInfo ci = items[cursor];
							int currentLayer = ci.getLayer();

							switch (currentLayer) {

								case 0: // Action
								case 5: // Weapon

									int ActionType = ci.getHandler().getType();

									if (!Game.trialMode) {
										// Outside trial mode, any handler type other than 0, 4, 7,
										// 8, 11 and 12 is locked. render shows a lock icon by the
										// same list. confirmPending routes the answer to the
										// notice branch at the top of handleKey.
										if (items[cursor].getLayer() == 6 ||
											(ActionType != 0 && ActionType != 11 &&
											  ActionType != 4 && ActionType != 7 &&
											  ActionType != 8 && ActionType != 12)) {
											String msg = TextData.getString(37);

											msg += "\n\n" + TextData.getString(38);

											partyWindow.showWithChoice(msg, true);
											messageOpen = true;

											confirmPending = true;

											return true;
										}
									}

									if (ci.getHandler().getType() == 0) { // item
										int amount = ci.getHandler().getOffsetY();

										// A type 0 handler needs free cargo mass for the handler
										// amount. A type 11 handler needs the amount to be no
										// greater than the player's max count.
										if (!GameState2.getPlayer().fitsMass(amount)) {
											isBlocked = true;
											// The required amount fills the #Q token of the
											// refusal text.
											msgText = GameState2.replaceToken(Game.texts.getText(161), "" + amount, "#Q");
										}
									} else if (ci.getHandler().getType() == 11) {
										int amount = ci.getHandler().getOffsetY();

										if (amount > GameState2.getPlayer().getMaxCount()) {
											isBlocked = true;
											msgText = GameState2.replaceToken(Game.texts.getText(162), "" + amount, "#Q");
										}
									}

									// Side B offers fill in the handler's price (#C) and type name
									// (#M). Other entries use a fixed text.
									if (!isBlocked) // Continue trading
									{
										if (ci.isSideB()) {
											msgText = Game.texts.getText(498);
                                            msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getHandler().getCount()), "#C");
                                            msgText = GameState2.replaceToken(msgText, Game.texts.getText(178 + ci.getHandler().getType()), "#M");
										} else {
											msgText = Game.texts.getText(497);
										}
									}

									break;

								case 2: // Unit
								case 3:
								case 4: // Material
									if (!Game.trialMode && items[cursor].getLayer() == 2) // Unit
									{
										// Outside trial mode, layer 2 units with a subtype of 4
										// or more are locked. render() uses the same rule for the
										// lock icon.
										if (ItemCatalog.getUnits()[items[cursor].getCellX()].getSubType() >= 4) {
											String msg = TextData.getString(35);

											msg += "\n\n" + TextData.getString(38);

											partyWindow.showWithChoice(msg, true);
											messageOpen = true;

											confirmPending = true;

											return true;
										}
									}
									// The shortfall is shown as a notice with no choice. Example:
									// price 500 and score 320 show 180. Without confirmPending,
									// key 256 just closes it.
									if (GameState2.getScore() < ci.getRadius()) {
										msgText = Game.texts.getText(82);
										msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getRadius() - GameState2.getScore()), "#C");

										partyWindow.showWithChoice(msgText, false);
										messageOpen = true;
										return true;
									}
									// The confirmation text is chosen by layer and filled with the
									// unit name (#P), the material name (#S), the count (#Q) and
									// the price (#C).
									if (currentLayer == 3) {
										msgText = Game.texts.getText(502);

                                        msgText = GameState2.replaceToken(msgText, Game.texts.getText(568 + ItemCatalog.getUnits()[items[cursor].getOffsetB()].getId()), "#P");

                                        msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getRadius()), "#C");
									} else if (currentLayer == 4) {
										msgText = Game.texts.getText(503);

										new MaterialTable();
                                        msgText = GameState2.replaceToken(msgText, MaterialTable.getItems()[items[cursor].getOffsetA()].getName(), "#S");

                                        msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getRadius()), "#C");
									} else if (currentLayer == 2) {
										msgText = Game.texts.getText(501);
										msgText = GameState2.replaceToken(msgText, "" + items[cursor].getCellY(), "#Q");

                                        msgText = GameState2.replaceToken(msgText, Game.texts.getText(568 + items[cursor].getCellX()), "#P");

										msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getRadius()), "#C");
									}

									break;

								case 6: // Name
									if (!Game.trialMode) // Name
									{
										// The layer is always 6 in this case, so outside trial
										// mode this notice always appears.
										if (items[cursor].getLayer() == 6) {
											String msg = TextData.getString(37);

											msg += "\n\n" + TextData.getString(38);

											partyWindow.showWithChoice(msg, true);
											messageOpen = true;

											confirmPending = true;

											return true;
										}
									}

									if (GameState2.getScore() < ci.getDelay()) {
										msgText = Game.texts.getText(82);
										msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getDelay() - GameState2.getScore()), "#C");

										partyWindow.showWithChoice(msgText, false);
										messageOpen = true;
										return true;
									}

									// Refused while names are already set.
									if (GameState2.getNames() != null) {
										msgText = Game.texts.getText(423);
										partyWindow.showWithChoice(msgText, false);
										messageOpen = true;
										return true;
									}

									msgText = Game.texts.getText(Settings.isTopAce() ? 500 : 499);

                                    msgText = GameState2.replaceToken(msgText, "" + (1 + ci.getNameCount()), "#Q");

                                    msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getDelay()), "#C");

									break;

								case 7: // Skill upgrade
									if (GameState2.getScore() < ci.getDelay()) {
										msgText = Game.texts.getText(82);
										msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getDelay() - GameState2.getScore()), "#C");

										partyWindow.showWithChoice(msgText, false);
										messageOpen = true;

										return true;
									}

									msgText = Game.texts.getText(514);
									msgText = GameState2.replaceToken(msgText, Util.formatMoney(ci.getDelay()), "#C");
									break;
							}

							// A refusal is only a notice. Otherwise a Yes/No box opens, and
							// confirming makes the next 256 key commit in the branch above.
							if (isBlocked) {
								partyWindow.showWithChoice(msgText, false);
								messageOpen = true;
							} else {
								partyWindow.showWithChoice(msgText, true);
								confirming = true;
							}

							break;

						case 1: // talk
							// A random talk text from 4 choices. State 3 returns to the list
							// afterward.
							lines = TextRenderer.wrapLines(
									Game.texts.getText(478 + Game.random.nextInt(4)),
									Game.width - textX - textLeft);
							state = 3;
							scrollOffset = 0;
							GameState2.bonusE++;
							break;

						case 2: // description
							// Shows the tag that showItemMessage stored. State 1 returns to these
							// options afterward.
							state = 1;
							lines = TextRenderer.wrapLines(items[cursor].getTag(),
									Game.width - textX - textLeft);
							scrollOffset = 0;
							GameState2.bonusF++;
							break;

						case 3: // detail

							// Only layers 2 and 3 have a stats panel. On other layers this option
							// exists only when the handler is active.
							if (items[cursor].getLayer() == 2 || items[cursor].getLayer() == 3) {
								if (itemPanel == null) {
									itemPanel = new StatsScreen();
									itemsImage = ImageLoader.loadImage("/data/interface/items.png");
									itemTypesImage = ImageLoader.loadImage("/data/interface/item_types.png");
								}

								if (items[cursor].getLayer() == 2) // Unit
								{
									itemPanel.setState(
										new MenuItem(ItemCatalog.getUnits()[
											items[cursor].getCellX()]),
										itemsImage,
										itemTypesImage,
										null,
										null,
										false);
								} else // Alt unit
								{
									// For layer 3, the first enemy whose stage index matches
									// offsetB supplies the catalog index.
									for (int i = 0; i < GameState2.getEnemies().length; i++) {
										if (GameState2.getEnemies()[i].getStageIndex() == items[cursor].getOffsetB()) {
											itemPanel.setState(
												new MenuItem(ItemCatalog.getUnits()[
													GameState2.getEnemies()[i].getStageIndex()]),
												itemsImage,
												itemTypesImage,
												null,
												null,
												false);
											break;
										}
									}
								}

								itemShown = true;

								break;

							} else {
								// Records that this option was used. The purchase reads this flag
								// for bonusL.
								items[cursor].enabledDrawState = true;

								// When the handler's level equals the selected unit's type, a text
								// page is shown instead of the dialog.
								if (items[cursor].getHandler().getLevel() == GameState2.getSelectedUnit().getType()) {
									lines = TextRenderer.wrapLines(Game.texts.getText(440),
											Game.width - textX - textLeft);
									state = 1;
									scrollOffset = 0;
									break;
								}

								// Reuses the game screen's overlay dialog, creating it on first
								// use.
								dialog = ((GameScreen)Game.screens[1]).overlayView;
								if (dialog == null) {
									((GameScreen)Game.screens[1]).overlayView = 
											new DialogView(true, items[cursor].getHandler(), false, -1);
									dialog = ((GameScreen)Game.screens[1]).overlayView;
								} else {
									dialog.open(true, items[cursor].getHandler(), false, -1);
								}

								dialogOpen = true;

								break;
							}

						case 4: // Finish item
							items[cursor].enabled = true;
							// flags / 10 * 5 is truncated into an offset from text 442. Example:
							// flags 4 give 2, so text 444 is used.
							float cooldown = items[cursor].getHandler().getFlags() / 10.0f;
							cooldown *= 5;
							lines = TextRenderer.wrapLines(Game.texts.getText((int)cooldown + 442),
									Game.width - textX - textLeft);
							state = 1;
							scrollOffset = 0;
							break;
					}

					// Any option chosen on a side B entry sets its frame to 1.
					if (items[cursor].isSideB()) {
						items[cursor].setFrame(1);
					}
				}
 
 			} break;
		}

		return true;
    }

	public final void render(int tick, int elapsed) {
		// Three exclusive modes: the stats panel, the dialog, or the scene with the menu drawn
		// over it.
		if (itemShown) {
			itemPanel.paint();

            Util.drawTitle("", Game.texts.getText(64));
		} else if (dialogOpen) {
			dialog.render(tick, elapsed);
		} else {
			Util.clear();
			// The scene is clipped below the 15-pixel title strip, and the clip is reset before
			// the text is drawn.
			Game.graphics.setClip(1, 15, Game.width - 1, Game.height - 16);

			scrollX.advance(elapsed);
			scrollY.advance(elapsed);

			int x = scrollX.getValue();
			int y = scrollY.getValue();

			// The camera follows both tweens at a fixed height of 500.
			Game.engine.getCamera().setPosition(x, 500, y);

			if (menu != null)
				menu.render(elapsed);
			Game.graphics.setClip(0, 0, Game.width, Game.height);
			Util.drawText(Game.texts.getText(217), false);

			if (state == 0) {
				menuY = Game.height - 16 - (items.length + 1) * TextRenderer.lineHeight() + 2;
			} else if (state == 2) {
				if (items[cursor].getLayer() == 2 || items[cursor].getLayer() == 3) {
					menuY = Game.height - 16 - 5 * TextRenderer.lineHeight() + 2;
				} else {
					if (items[cursor].getHandler() != null && items[cursor].getHandler().isActive()) {
						menuY = Game.height - 16 - 6 * TextRenderer.lineHeight() + 2;
					} else {
						menuY = Game.height - 16 - 4 * TextRenderer.lineHeight() + 2;
					}
				}
			} else {
				menuY = Game.height;
			}

			if (state == 2)
				Util.drawRect(null, 3, menuY, Game.width - 7, Game.height - menuY - 16 - 3);

			if (state != 0) {
				Util.drawRect(null, 3, 15, Game.width - 7, FaceSprites.frameHeight + 7);

				FaceSprites.drawFaces(itemIcons[cursor], 7, 15 + 4, 0);

				// Applies the same locking rules as the checks in handleKey. The icon goes at the
				// face frame's lower right corner, with anchor 40 (BOTTOM | RIGHT).
				if (items[cursor].getLayer() == 0 || items[cursor].getLayer() == 6 ||
					(items[cursor].getLayer() == 2 && ItemCatalog.getUnits()[items[cursor].getCellX()].getSubType() >= 4)) {
					int ActionType = -1;
					if (items[cursor].getHandler() != null)
						ActionType = items[cursor].getHandler().getType();
					
					if (!Game.trialMode && ((items[cursor].getLayer() == 2 && ItemCatalog.getUnits()[items[cursor].getCellX()].getSubType() >= 4) ||
						 items[cursor].getLayer() == 6 ||
						 (ActionType != 0 && ActionType != 11 &&
						   ActionType != 4 && ActionType != 7 &&
						   ActionType != 8 && ActionType != 12)))
					{
						Game.graphics.drawImage(Util.getLockIcon(), 7 + FaceSprites.frameWidth - 3, 15 + 4 + FaceSprites.frameHeight - 3, 40);

						// In state 2, a second icon follows the first option's text.
						if (state != 1 && state != 3) {
                            String msg = Game.texts.getText(494);
                            Game.graphics.drawImage(Util.getLockIcon(), textX + TextRenderer.textWidth(msg, 0) + 1, menuY + 4 + 0 * TextRenderer.lineHeight(), 16 | 4);
						}
					}
				}
			}

			if (state == 0) // Select action
			{
				Util.drawTitle(Game.texts.getText(493), Game.texts.getText(64));

				// popupPos is overwritten with the model's transformed point, shifted, and then
				// projected to screen coordinates for the name popup.
				popupPos = menu.getUnits()[cursor].model.transformPoint(popupPos);

				popupPos.x -= 100;
				popupPos.y += 500;

				Game.engine.getCamera().projectInside(popupPos);

				// The entry's own name appears only when it is active or visible. Otherwise a
				// generic text chosen by its height is shown.
				String title = (items[cursor].isActive() || items[cursor].isVisible()) ?
						items[cursor].name :
						Game.texts.getText(228 + items[cursor].getHeight());

				TextRenderer.drawText(title, popupPos.x, popupPos.y,
						2);

				if (items[cursor].isActive()) {
					// The subtitle comes from the handler type if there is a handler, otherwise
					// from the layer (6, 2 or 7), and is empty for other layers.
					String tag = items[cursor].getHandler() != null ?
							Game.texts.getText(178 + items[cursor].getHandler().getType()) : (items[cursor].getLayer() == 6 ?
									Game.texts.getText(145) : (items[cursor].getLayer() == 2 ? Game.texts.getText(144) :
									(items[cursor].getLayer() == 7 ? Game.texts.getText(513) : "")));
					TextRenderer.drawText(tag, popupPos.x, popupPos.y + TextRenderer.lineHeight(),
							1);
				}
			} else {
				int li = 0;
				for (int i = scrollOffset; i < scrollOffset + 4 && i < lines.length; i++) {
					String extra = i != lines.length - 1 && (i == scrollOffset + 4 - 1) ? ".." : "";
					TextRenderer.drawText(lines[i] + (Util.isBlinkOn() ? extra : ""),
							textLeft, textY + (li++) * TextRenderer.lineHeight(), 1);
				}

				if (state == 1 || state == 3) {
					// The right-hand hint appears once the text has been scrolled. In state 1 a
					// different hint shows on the first page, and state 3 shows none there.
					Util.drawTitle(Game.texts.getText(72),
							scrollOffset > 0 ? Game.texts.getText(73) :
								(state == 1 ? Game.texts.getText(245) : ""));
				} else {
					// Style 2 marks the highlighted option. The rows match numAvailableOptions in
					// handleKey.
					TextRenderer.drawText(Game.texts.getText(494),
							textX, menuY + 3 + 0 * TextRenderer.lineHeight(),
							choiceIndex == 0 ? 2 : 1);

					TextRenderer.drawText(Game.texts.getText(495),
							textX, menuY + 3 + 1 * TextRenderer.lineHeight(),
							choiceIndex == 1 ? 2 : 1);

					TextRenderer.drawText(Game.texts.getText(496),
							textX, menuY + 3 + 2 * TextRenderer.lineHeight(),
							choiceIndex == 2 ? 2 : 1);

					{
						int layer = items[cursor].getLayer();
						if (layer == 2 || layer == 3) {
							TextRenderer.drawText(Game.texts.getText(414),
									textX, menuY + 3 + 3 * TextRenderer.lineHeight(),
									choiceIndex == 3 ? 2 : 1);
						} else if (items[cursor].getHandler() != null && items[cursor].getHandler().isActive()) {
						TextRenderer.drawText(Game.texts.getText(439),
								textX, menuY + 3 + 3 * TextRenderer.lineHeight(),
								choiceIndex == 3 ? 2 : 1);

						TextRenderer.drawText(Game.texts.getText(441),
								textX, menuY + 3 + 4 * TextRenderer.lineHeight(),
								choiceIndex == 4 ? 2 : 1);
						}
					}

					Util.drawTitle(Game.texts.getText(252), "");
				}
			}

			// In scene mode, the box is drawn last so it sits on top of everything.
			if (confirming || messageOpen) {
				partyWindow.draw();
			}
		}
	}

	/**
	 * Set when a hint index has been used. The layer 1 path rolls until it finds an index that is
	 * still clear.
	 */
	private boolean[] rolled;

	/**
	 * Builds the text for the entry at the cursor, stores it in the entry when it is new, and
	 * enters state 1 (then options) or state 3 (then list). Side B entries and other entries take
	 * separate branches.
	 */
	private void showItemMessage() {
		ItemInfo ci = items[cursor];

		if (ci.isSideB()) {
			// An active side B entry on a layer other than 7 reuses its stored tag, or shows a
			// taken text if it is selected.
			if (ci.isActive() && ci.getLayer() != 7) {
				if (ci.isSelected()) {
					// Layer 5 gives 490, layer 6 or a type 12 handler gives 492, and everything
					// else gives 491.
					int flag = ci.getLayer() == 5 ? 490 : (ci.getLayer() == 6 || (ci.getHandler() != null && ci.getHandler().getType() == 12) ? 492 : 491);
					lines = TextRenderer.wrapLines(Game.texts.getText(flag), Game.width - textX - textLeft);
					scrollOffset = 0;
					state = 3;
					return;
				}

				lines = TextRenderer.wrapLines(ci.getTag(), Game.width - textX - textLeft);
			} else {
				GameState2.bonusG++;

				int currentLayer = ci.getLayer();

				// Random lead-in phrases are used only for layers other than 1 and 7, with an
				// equipment phrase for layers 0 and 5.
				boolean isSkill = currentLayer != 1 && currentLayer != 7,
						equipment = currentLayer == 0 || currentLayer == 5;

				String skillType = isSkill ? Game.texts.getText(389 + Game.random.nextInt(6)) : "";
				String nameText = isSkill ? Game.texts.getText(395 + Game.random.nextInt(2)) : "";
				String equipType = equipment ? Game.texts.getText(397 + Game.random.nextInt(6)) : "";

				String message = "";

				nameText = GameState2.replaceToken(nameText, ci.getName(), "#N");

				ItemCalculator icalc = new ItemCalculator();

				switch (currentLayer) {

					case 0:

						String itemName = Game.texts.getText(424 + ci.getHandler().getType());

						if (ci.getHandler().getType() == 5 || ci.getHandler().getType() == 3)
						{
							itemName += " " + Game.texts.getText(437);
						}

                        // Fills the place (#P), count (#Q), description (#S) and label (#N) from
                        // the handler. The price (#C) is filled after a random closing line is
                        // appended.
                        message = GameState2.replaceToken(itemName, Game.texts.getText(447 + ci.getHandler().getOffsetX()), "#P");

                        message = GameState2.replaceToken(message, ci.getHandler().getOffsetY() + "", "#Q");

                        message = GameState2.replaceToken(message, ci.getHandler().getDescription(), "#S");

                        message = GameState2.replaceToken(message, ci.getHandler().getLabel(), "#N");

						message += "\n" + Game.texts.getText(403 + Game.random.nextInt(3));

                        message = GameState2.replaceToken(message, Util.formatMoney(ci.getHandler().getCount()), "#C");
						break;

					case 1: // Skills
						int index = 0;

						boolean found = false;

						// pick a hint that was not shown since the last reload
						do {
							index = Game.random.nextInt(20);
							if (rolled[index] == false) {
								found = true;
								rolled[index] = true;
							}
						} while (!found);

						// With a nonzero height, hint 16 is swapped for hint 4, and rolled[16]
						// stays set.
						if (ci.getHeight() != 0 && index == 16) {
							index = 4;
						}

						String unitName = Game.texts.getText(722 + Game.random.nextInt(10));
						message = Game.texts.getText(454 + index);

						message = GameState2.replaceToken(message, ItemCatalog.getName(), "#S");

						message = GameState2.replaceToken(message, ci.getName(), "#N");

						message = GameState2.replaceToken(message, unitName, "#ORE");

						break;

					case 5:

                        // The handler is created here, so it must be stored before the lines below
                        // read it.
                        ci.setHandler(icalc.createAction(ci));

						message = Game.texts.getText(415 + Game.random.nextInt(2));

                        message = GameState2.replaceToken(message, ci.getHandler().getOffsetY() + "", "#Q");
                        message = GameState2.replaceToken(message, Game.texts.getText(568 + ci.getHandler().getOffsetX()), "#P");
                        message = GameState2.replaceToken(message, Util.formatMoney(ci.getHandler().getCount()), "#C");
						break;

					case 2: // Units
						message += Game.texts.getText(406 + Game.random.nextInt(4));
						message += "\n" + Game.texts.getText(411 + Game.random.nextInt(2));

						message = GameState2.replaceToken(message, ci.getCellY() + "", "#Q");

                        message = GameState2.replaceToken(message, Game.texts.getText(568 + ci.getCellX()), "#P");

						message = GameState2.replaceToken(message, Util.formatMoney(ci.getRadius()), "#C");

						// For more than one unit, a per-unit price is appended. Example: price 600
						// for 3 units adds 200.
						if (ci.getCellY() > 1) {
							message += " " + Game.texts.getText(413);
                            message = GameState2.replaceToken(message, Util.formatMoney(ci.getRadius() / ci.getCellY()), "#C");
						}

						break;
					case 6:
						// The text index is offset by the name count, from a different base under
						// Settings.isTopAce.
						message += Game.texts.getText((Settings.isTopAce() ? 420 : 417) + ci.getNameCount());

						message = GameState2.replaceToken(message, Util.formatMoney(ci.getDelay()), "#C");

						if (ci.getNameCount() > 0) {
							message = GameState2.replaceToken(message, ci.getAltName(1) + "", "#W");
						}

						break;

					case 7: // Skill upgrade

						int id = ci.getHeight();

						// Ids 2 and 3 read world value 1, and the other ids read value 0.
						int standing = GameState2.getGameWorld().getValue(id == 2 || id == 3 ?
								1 : 0);

						boolean condition = GameState2.getGameWorld().isPastLimit(id);
						if (condition) {
							// The cost is |standing| / 100 * 16000. Example: standing -250 gives
							// 40000. It is stored as the delay that the purchase later checks and
							// subtracts.
							int totalCost = (int)((MathUtil.abs(standing) / 100.0f) * 16000.0f);
							int key = id == 2 ? 508 : (id == 3 ? 509 : (id == 0 ? 510 : 511));

                            message = GameState2.replaceToken(Game.texts.getText(key), Util.formatMoney(totalCost), "#C");

							ci.setDelay(totalCost);
						} else {
							// When the limit has not been passed, only a notice is shown. The tag,
							// label and caption stay unchanged.
							lines = TextRenderer.wrapLines(Game.texts.getText(512),
									Game.width - textX - textLeft);
							scrollOffset = 0;
							state = 3;
							return;
						}

						break;

				}

				// Stored so the description option and later visits show the same text.
				ci.setTag(message);

				if (ci.getLayer() == 1) {
					lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);
					ci.setFrame(1);
				} else if (ci.getLayer() == 7) {
					lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);
				} else if (ci.getHandler() != null && ci.getHandler().getType() == 12) {
					// Type 12 replaces the tag with its own priced text before a random closing
					// line is added.
					message = Game.texts.getText(436);
					message = GameState2.replaceToken(message, Util.formatMoney(ci.getHandler().getCount()), "#C");
					ci.setTag(message);

					message += "\n" + Game.texts.getText(474 + Game.random.nextInt(3));
					lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);
				} else {
					message = "\n" + message;
					String endingMessage = "\n" + Game.texts.getText(474 + Game.random.nextInt(3));
					lines = TextRenderer.wrapLines(
							skillType + " " + nameText + " " + equipType + message + endingMessage,
							Game.width - textX - textLeft);
				}
			}

			// Runs for every side B path that reaches it. The person keeps the station's name and
			// the story objective's description from when the offer was taken.
			ci.setLabel(GameState2.getSelectedUnit().getName());
			ci.setCaption(GameState2.getPrimaryAction().getDescription());

			scrollOffset = 0;
			state = 1;

			return;
		}

		String message = null;

		// Non side B entries that are taken, whether by frame or by selection, get the same text
		// in state 3.
		if (ci.getFrame() > 0) {
			message = Game.texts.getText(491);
		} else if (ci.isSelected()) {
			message = Game.texts.getText(491);
		} else {

			// Counted only when a fresh offer text is built.
			GameState2.bonusG++;

			if (ci.getLayer() == 4) // Material
			{
				message = Game.texts.getText(504 + Game.random.nextInt(2));
				message += " " + Game.texts.getText(515 + ci.getKind());
				message += " " + Game.texts.getText(507);
				new MaterialTable();
                message = GameState2.replaceToken(message, MaterialTable.getItems()[ci.getOffsetA()].getName(), "#S");
                message = GameState2.replaceToken(message, Util.formatMoney(ci.getRadius()), "#C");
			} else // Units
			{
				message = Game.texts.getText(504 + Game.random.nextInt(2));
				message += " " + Game.texts.getText(515 + ci.getKind());
				message += " " + Game.texts.getText(506);
                // The unit name comes from the catalog unit at offsetB.
                message = GameState2.replaceToken(message, Game.texts.getText(568 + ItemCatalog.getUnits()[ci.getOffsetB()].getId()), "#N");
                message = GameState2.replaceToken(message, Util.formatMoney(ci.getRadius()), "#C");
			}

			message += "\n" + Game.texts.getText(474 + Game.random.nextInt(3));

			lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);

			items[cursor].setTag(message);

			scrollOffset = 0;
			state = 1;

			return;
		}

		lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);
		scrollOffset = 0;
		state = 3;
	}

	/**
	 * Set by purchases on layers 0, 5, 2, 3 and 4. It stays set until clearChanged, which clears
	 * it whatever argument it is given.
	 */
	private boolean changed;

	public final boolean isChanged() {
		return changed;
	}

	public final void clearChanged(boolean result) {
		changed = false;
	}

	/**
	 * Our models
	 */
	private LevelScene menu;

	/**
	 * Animators
	 */
	private Tween scrollX, scrollY;

	/**
	 * Reused every frame. render overwrites it with transformPoint's result before projecting it.
	 */
	private Vector3D2 popupPos = new Vector3D2();

	/**
	 * Effect set on the cursor's unit only. The constructor and cursor moves move it.
	 */
	private Effect3D lightEffect;

	/**
	 * Item icons
	 */
	private Image[][] itemIcons;

	/**
	 * Marks an open notice as a locked-item notice, so that confirming it with Yes asks the game
	 * screen to fade out.
	 */
	private boolean confirmPending = false;
}
