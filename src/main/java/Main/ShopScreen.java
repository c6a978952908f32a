package Main;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;

import javax.microedition.lcdui.Image;

import unnamed.Actions;
import unnamed.Actor;
import unnamed.Camera;
import unnamed.FaceSprites;
import unnamed.FigureActor;
import unnamed.Game;
import unnamed.GameState;
import unnamed.ImageLoader;
import unnamed.ItemCalculator;
import unnamed.ItemCatalog;
import unnamed.MaterialTable;
import unnamed.MathUtil;
import unnamed.MenuItem;
import unnamed.MessageBox;
import unnamed.Settings;
import unnamed.ShopItem;
import unnamed.TextData;
import unnamed.TextRenderer;
import unnamed.Tween;
import unnamed.Unit;
import unnamed.Util;
import unnamed.Vector3;

public final class ShopScreen {

	/**
	 * Set when item action show a dialog
	 */
	private DialogView dialog;

	private MessageBox partyWindow;

		private ItemPanel itemPanel;
		private Camera scene;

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

	private int cursor;

	private ShopItem[] items;

	private int textX, menuY;

	private int textY, textLeft;

	private int scrollOffset;
	private String[] lines;

	private int choiceIndex;

	private boolean dialogOpen;

	public ShopScreen() {
		reload();

		// drop the first selected entry of layer 6 or of handler type 12
		int index = -1;
		for (int i = 0; i < items.length; i++) {
			ShopItem ci = items[i];
			if ((ci.getLayer() == 6 || (ci.getLayer() == 0 && ci.getHandler() != null && ci.getHandler().getType() == 12)) && ci.isSelected()) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			// The copy skips the element at index. For index 0 it is a single copy shifted by one;
			// otherwise the part before and the part after index are joined.
			ShopItem[] tmp = new ShopItem[items.length - 1];

			if (index == 0) {
				System.arraycopy(items, 1, tmp, 0, tmp.length);
			} else {
				System.arraycopy(items, 0, tmp, 0, index);
				System.arraycopy(items, index + 1, tmp, index, tmp.length - index);
			}

			GameState.getSelectedUnit().setItems(tmp);

			reload();
		}

		if (menu == null)
			menu = new Scene3D(4);
		// Ticks the scene until it reports finished, so the node actors have positions before the
		// camera tweens read node 0.
		while (!menu.isFinished())
			menu.tick();

		// The camera eases from its current spot toward the first item actor. Z is offset by -1000
		// so the view stands back from the model, and the same offset is used when the cursor
		// moves.
		scrollX = new Tween(Game.engine.getCamera().getX(), menu.graph.getNodes()[0].actor.getPositionX());
		scrollY = new Tween(Game.engine.getCamera().getZ(), menu.graph.getNodes()[0].actor.getPositionZ() - 1000);

        Light light = new Light();
        light.setAmbIntensity(0x1000);
        light.setDirIntensity(0x1000);
		lightEffect = new Effect3D(light, 0, true, FigureActor.environmentTexture);

		((FigureActor)menu.graph.getNodes()[cursor].actor).effectOverride = lightEffect;
	}

	/**
	 * Rebuilds icons, the message box and the hint flags from the selected unit's items. It keeps
	 * the current camera so the exit key can restore it.
	 */
	public final void reload() {
		items = GameState.getSelectedUnit().getItems();

		// Only the icon array allocation checks items for null; the loop that follows still reads
		// items.length.
		if (items != null) {
			itemIcons = new Image[items.length][];
		}
		for (int i = 0; i < items.length; i++) {
			itemIcons[i] = FaceSprites.drawFaces(items[i].getIcon());
		}

		textX = 9;
		textY = 21;
		textLeft = FaceSprites.frameWidth + 10;

		partyWindow = new MessageBox();

		changed = false;

		if (menu != null)
			menu.reset();

		pendingAction = false;

		rolled = new boolean[20];
        for (int i = 0; i < rolled.length; i++) {
            rolled[i] = false;
        }

		scene = Game.engine.getCamera();
	}

	public final void release() {
		itemIcons = null;
		if (menu != null)
			menu.release();
		menu = null;
	}

	/**
	 * Returns false only when the exit key is pressed on the item list, which also restores the
	 * saved camera. All other keys are used up here and return true.
	 */
	public final boolean handleKey(int key) {
		// An open dialog or message box takes every key before the state machine sees it.
		if (dialogOpen) {
			if (dialog.handleKey(key) == false) {
				dialogOpen = false;
				menu.reset();
			}
			return true;
		} else if (messageOpen) {
			if (key == 256) {
				// A locked-item notice was confirmed. Once the box has shown its last page, the
				// game screen is asked to fade out.
				if (confirmPending) {
					if (partyWindow.isDone()) {
						GameScreen.fadeOutPending = true;
						confirmPending = false;
					}
					messageOpen = false;
					return true;
				}
				messageOpen = false;
			}
			if (key == 4)
				partyWindow.previous();
			else if (key == 32)
				partyWindow.next();
			return true;
		}

        switch (state) {

	 		case 0: { // choose item

				boolean updated = false;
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
					Actor nearActor = menu.graph.getNodes()[cursor].actor;
					scrollX.reset(Game.engine.getCamera().getX(), nearActor.getPositionX());
					scrollY.reset(Game.engine.getCamera().getZ(), nearActor.getPositionZ() - 1000);

					for (int i = 0; i < items.length; i++) {
						((FigureActor)menu.graph.getNodes()[i].actor).effectOverride = null;
					}

					((FigureActor)menu.graph.getNodes()[cursor].actor).effectOverride = lightEffect;
				}

				if (key == 8192) {
					Game.engine.setCamera(scene);
					return false;
				}

				if (key == 16384 || key == 256) {
					showItemMessage();
				}
			} break;

			case 1:
			case 3: {
				if (key == 8192) {
					// Back steps one page of four lines. At offsets 1 or 2 nothing moves in state
					// 3, while in state 1 the screen returns to the item list.
					if (scrollOffset >= 3) {
						scrollOffset -= 4;
					} else if (state == 1) {
						state = scrollOffset = 0;
					}
				}
				if (key == 16384 || key == 256) {
					boolean allowFurther = false;

					// A page holds four lines. The last step sets allowFurther for state 1 only
					// when the item layer is not 1 and the new offset reaches the final page. For
					// state 3 it is set only once the offset passes every line.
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
						ShopItem currentItem = items[cursor];

						if (currentItem.getLayer() == 1) {
							state = 0;
						} else {
							// Description pages (state 1) lead to the options dialog (state 2).
							// Result pages (state 3) go back to the item list, which is also where
							// a pending material purchase opens its group dialog.
							state = state == 1 ? 2 : 0;

							// we came from item use and it is done
							if (state == 0 && pendingAction) {
								DialogView ov = ((GameScreen)Game.screens[1]).overlayView;
								if (ov == null) {
									((GameScreen)Game.screens[1]).overlayView = new DialogView(false, null, true, currentItem.getGroup());
									ov = ((GameScreen)Game.screens[1]).overlayView;
								} else {
									ov.open(false, null, true, currentItem.getGroup());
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
				// The count must match the rows render() draws. That is 3 by default, 4 for unit
				// layers 2 and 3, and 5 when the handler is enabled (Finish and detail rows).
				int numAvailableOptions = 3;
				if (items[cursor].getHandler() != null && items[cursor].getHandler().isEnabled())
					numAvailableOptions = 5;
				else if (items[cursor].getLayer() == 2 || items[cursor].getLayer() == 3) {
					numAvailableOptions = 4;
				}

				// item description
				if (itemShown) {
					if (key == 8192) {
						itemShown = false;
					}
					return true;
				}

				// confirmation dialog
				if (confirming) {
					if (key == 4)
						partyWindow.previous();
					if (key == 32)
						partyWindow.next();
					if (key == 256) {
						if (partyWindow.isDone()) {
							// A random opening is picked first. Layers 0 and 5 append a second
							// random part to it, or replace it for handler type 12.
							String msgText = Game.texts.getText(483 + Game.random.nextInt(3));

							// Take an item out of the action/weapon slot
							ShopItem ci = items[cursor];

							int currentLayer = ci.getLayer();

							switch (currentLayer)
							{
								// Before a new action or weapon is equipped, the current non-solid
								// action is undone. For types 0, 3 and 5 the first flagged unit
								// with id 116 is removed; type 11 resets the selected index to 0.
								case 0:
								case 5:
									if (GameState.getCurrentAction() != null && !GameState.getCurrentAction().isSolid()) {
										// Remove action
										if (GameState.getCurrentAction().getType() == 0 ||
											GameState.getCurrentAction().getType() == 3 ||
											GameState.getCurrentAction().getType() == 5) {
											Unit[] items2 = GameState.getPlayer().getUnits();
											if (items2 != null) {
												for (int i = 0; i < items2.length; i++) {
													if (items2[i].isFlagged() && items2[i].getId() == 116) {
														GameState.getPlayer().remove(items2[i]);
														changed = true;
														break;
													}
												}
											}
										} else if (GameState.getCurrentAction().getType() == 11) {
											GameState.setSelectedIndex(0);
										}

										if (!GameState.getCurrentAction().getHandler().isFlagged()) {
											GameState.getCurrentAction().getHandler().setFlagged(false);
										}

										GameState.setCurrentAction(Actions.EMPTY);
									}

									// Add new action
									if (ci.getHandler().getType() == 0) {
										Unit amon = ItemCatalog.getUnits()[116];
										amon = amon.withAmount(ci.getHandler().getAmount());
										amon.setFlagged(true);
										GameState.getPlayer().add(amon);
									} else if (ci.getHandler().getType() == 11) {
										GameState.setSelectedIndex(ci.getHandler().getAmount());
									}

									if (ci.getHandler().getType() == 12)
										msgText = Game.texts.getText(489);
									else {
										msgText += " ";
										msgText += Game.texts.getText(486 + Game.random.nextInt(3));
									}

									// Counts equips of enabled handlers whose finish or detail
									// option was never opened.
									if (ci.getHandler().isEnabled()) {
										if (!ci.enabled) {
											GameState.skippedFinishCount++;
										}
										if (!ci.focused) {
											GameState.skippedDetailCount++;
										}
									}

									GameState.setCurrentAction(ci.getHandler());
									GameState.getCurrentAction().setNames(ci);

									reload();
									changed = true;
									break;

								case 2: // Unit
									GameState.addScore(-ci.getRadius());
									GameState.getPlayer().add(
										ItemCatalog.getUnits()[ci.getCellX()].withAmount(
											ci.getCellY()
										)
									);

									// Unit ids 132 to 153 map to unlock slots 0 to 21. For
									// example, id 140 sets slot 8.
									if (ci.getCellX() >= 132 && ci.getCellX() < 154) {
										GameState.unlockedUnits[ci.getCellX() - 132] = true;
									}

									changed = true;
									break;

								case 3: // Unit alt

									GameState.addScore(-ci.getRadius());

									for (int i = 0; i < GameState.getEnemies().length; i++) {
										if (GameState.getEnemies()[i].getId() == ci.getTargetId()) {
											GameState.getEnemies()[i].copy();
											break;
										}
									}

									changed = true;
									break;

								case 4: // Material
									GameState.addScore(-ci.getRadius());
									GameState.addMaterial(ci.getGroup(), true);

									changed = true;
									pendingAction = true;
									break;

								case 6: // Name

									GameState.renameCount += 1 + ci.getNameCount();

									GameState.setNameLabel(ci.getLabel());
									GameState.nameLevel = ci.getLevel();
									// The timer is 10 minutes in milliseconds (600000).
									GameState.nameTimer = 10 * 60 * 1000;

									GameState.nameData = ci.getIcon();

									// In reversed mode the name price is added to the score
									// instead of being taken from it.
									if (Settings.isReversed()) {
										GameState.addScore(ci.getDelay());
									} else {
										GameState.addScore(-ci.getDelay());
									}

									break;

								case 7: // Skill upgrade

									GameState.getMap().setDelay(ci.getLevel());

									GameState.addScore(-ci.getDelay());

									break;

							}

							// The item is marked selected whichever layer was bought. After this,
							// the constructor's filter and showItemMessage treat it as taken.
							ci.setSelected(true);

							lines = TextRenderer.wrapLines(msgText,
									Game.width - textX - textLeft);
							state = 3;
							scrollOffset = 0;
						}

						confirming = false;

						return true;
					}
					return true;
				}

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
							ShopItem ci = items[cursor];
							int currentLayer = ci.getLayer();

							switch (currentLayer) {

								case 0: // Action
								case 5: // Weapon

									int ActionType = ci.getHandler().getType();

									// Outside trial mode, layer 6 items and action types other
									// than 0, 11, 4, 7, 8 and 12 only show the locked notice.
									// render() checks the same set to draw the lock icon.
									if (!Game.trialMode) {
										if (items[cursor].getLayer() == 6 ||
											(ActionType != 0 && ActionType != 11 &&
											  ActionType != 4 && ActionType != 7 &&
											  ActionType != 8 && ActionType != 12)) {
											String msg = TextData.getString(37);

											msg += "\n\n" + TextData.getString(38);

											partyWindow.open(msg, true);
											messageOpen = true;

											confirmPending = true;

											return true;
										}
									}

									if (ci.getHandler().getType() == 0) { // item
										int itemId = ci.getHandler().getAmount();

										// A type 0 handler needs the player to hold the item whose
										// id is the handler amount. A type 11 handler needs the
										// amount to be no greater than the player's max count.
										if (!GameState.getPlayer().hasItem(itemId)) {
											isBlocked = true;
											msgText = GameState.replaceHash(Game.texts.getText(161), "" + itemId, "#Q");
										}
									} else if (ci.getHandler().getType() == 11) {
										int itemId = ci.getHandler().getAmount();

										if (itemId > GameState.getPlayer().getMaxCount()) {
											isBlocked = true;
											msgText = GameState.replaceHash(Game.texts.getText(162), "" + itemId, "#Q");
										}
									}

									if (!isBlocked) // Continue trading
									{
										if (ci.isSideB()) {
											msgText = Game.texts.getText(498);
                                            msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getHandler().getValue()), "#C");
                                            msgText = GameState.replaceHash(msgText, Game.texts.getText(178 + ci.getHandler().getType()), "#M");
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
										// Outside trial mode, layer 2 units with a cost of 4 or
										// more are locked. render() uses the same rule for the
										// lock icon.
										if (ItemCatalog.getUnits()[items[cursor].getCellX()].getCost() >= 4) {
											String msg = TextData.getString(35);

											msg += "\n\n" + TextData.getString(38);

											partyWindow.open(msg, true);
											messageOpen = true;

											confirmPending = true;

											return true;
										}
									}
									// Shows how much is missing, e.g. a price of 500 with a score
									// of 320 shows 180.
									if (GameState.getScore() < ci.getRadius()) {
										msgText = Game.texts.getText(82);
										msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getRadius() - GameState.getScore()), "#C");

										partyWindow.open(msgText, false);
										messageOpen = true;
										return true;
									}
									if (currentLayer == 3) {
										msgText = Game.texts.getText(502);

                                        msgText = GameState.replaceHash(msgText, Game.texts.getText(568 + ItemCatalog.getUnits()[items[cursor].getTargetId()].getId()), "#P");

                                        msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getRadius()), "#C");
									} else if (currentLayer == 4) {
										msgText = Game.texts.getText(503);

										new MaterialTable();
                                        msgText = GameState.replaceHash(msgText, MaterialTable.getItems()[items[cursor].getGroup()].getId(), "#S");

                                        msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getRadius()), "#C");
									} else if (currentLayer == 2) {
										msgText = Game.texts.getText(501);
										msgText = GameState.replaceHash(msgText, "" + items[cursor].getCellY(), "#Q");

                                        msgText = GameState.replaceHash(msgText, Game.texts.getText(568 + items[cursor].getCellX()), "#P");

										msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getRadius()), "#C");
									}

									break;

								case 6: // Name
									if (!Game.trialMode) // Name
									{
										if (items[cursor].getLayer() == 6) {
											String msg = TextData.getString(37);

											msg += "\n\n" + TextData.getString(38);

											partyWindow.open(msg, true);
											messageOpen = true;

											confirmPending = true;

											return true;
										}
									}

									if (GameState.getScore() < ci.getDelay()) {
										msgText = Game.texts.getText(82);
										msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getDelay() - GameState.getScore()), "#C");

										partyWindow.open(msgText, false);
										messageOpen = true;
										return true;
									}

									// Only one name may be active at a time, so the purchase is
									// refused while names are set.
									if (GameState.getNames() != null) {
										msgText = Game.texts.getText(423);
										partyWindow.open(msgText, false);
										messageOpen = true;
										return true;
									}

									msgText = Game.texts.getText(Settings.isReversed() ? 500 : 499);

                                    msgText = GameState.replaceHash(msgText, "" + (1 + ci.getNameCount()), "#Q");

                                    msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getDelay()), "#C");

									break;

								case 7: // Skill upgrade
									if (GameState.getScore() < ci.getDelay()) {
										msgText = Game.texts.getText(82);
										msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getDelay() - GameState.getScore()), "#C");

										partyWindow.open(msgText, false);
										messageOpen = true;

										return true;
									}

									msgText = Game.texts.getText(514);
									msgText = GameState.replaceHash(msgText, Util.formatMoney(ci.getDelay()), "#C");
									break;
							}

							// A blocked equip opens a plain message. Any other choice opens a
							// confirm box, which the confirming branch above then handles.
							if (isBlocked) {
								partyWindow.open(msgText, false);
								messageOpen = true;
							} else {
								partyWindow.open(msgText, true);
								confirming = true;
							}

							break;

						case 1: // talk
							lines = TextRenderer.wrapLines(
									Game.texts.getText(478 + Game.random.nextInt(4)),
									Game.width - textX - textLeft);
							state = 3;
							scrollOffset = 0;
							GameState.talkCount++;
							break;

						case 2: // description
							state = 1;
							lines = TextRenderer.wrapLines(items[cursor].getTag(),
									Game.width - textX - textLeft);
							scrollOffset = 0;
							GameState.descriptionCount++;
							break;

						case 3: // detail

							if (items[cursor].getLayer() == 2 || items[cursor].getLayer() == 3) {
								if (itemPanel == null) {
									itemPanel = new ItemPanel();
									itemsImage = ImageLoader.load("/data/interface/items.png");
									itemTypesImage = ImageLoader.load("/data/interface/item_types.png");
								}

								if (items[cursor].getLayer() == 2) // Unit
								{
									itemPanel.open(
										new MenuItem(ItemCatalog.getUnits()[
											items[cursor].getCellX()]),
										itemsImage,
										itemTypesImage,
										null,
										null,
										false);
								} else // Alt unit
								{
									for (int i = 0; i < GameState.getEnemies().length; i++) {
										if (GameState.getEnemies()[i].getId() == items[cursor].getTargetId()) {
											itemPanel.open(
												new MenuItem(ItemCatalog.getUnits()[
													GameState.getEnemies()[i].getId()]),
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
								items[cursor].focused = true;

								if (items[cursor].getHandler().getId() == GameState.getSelectedUnit().getId()) {
									lines = TextRenderer.wrapLines(Game.texts.getText(440),
											Game.width - textX - textLeft);
									state = 1;
									scrollOffset = 0;
									break;
								}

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
							// Delay / 10 * 5 picks a text offset from 442, e.g. a delay of 20
							// gives 20 / 10 * 5 = 10 and text 452. The cast truncates, so a delay
							// of 3 gives 1.5 and text 443.
							float cooldown = items[cursor].getHandler().getDelay() / 10.0f;
							cooldown *= 5;
							lines = TextRenderer.wrapLines(Game.texts.getText((int)cooldown + 442),
									Game.width - textX - textLeft);
							state = 1;
							scrollOffset = 0;
							break;
					}

					// For side B items, frame 1 is set after any option is taken.
					if (items[cursor].isSideB()) {
						items[cursor].setFrame(1);
					}
				}
 
 			} break;
		}

		return true;
    }

	public final void render(int tick, int elapsed) {
		if (itemShown) {
			itemPanel.close();

            Util.drawTitle("", Game.texts.getText(64));
		} else if (dialogOpen) {
			dialog.render(tick, elapsed);
		} else {
			Util.clear();
			Game.graphics.setClip(1, 15, Game.width - 1, Game.height - 16);

			scrollX.advance(elapsed);
			scrollY.advance(elapsed);

			int x = scrollX.getValue();
			int y = scrollY.getValue();

			Game.engine.getCamera().setPosition(x, 500, y);

			if (menu != null)
				menu.render(tick);
			Game.graphics.setClip(0, 0, Game.width, Game.height);
			Util.drawText(Game.texts.getText(217), false);

			if (state == 0) {
				// The list rises one line per item plus one, from a bottom margin of 16 pixels.
				menuY = Game.height - 16 - (items.length + 1) * TextRenderer.lineHeight() + 2;
			} else if (state == 2) {
				if (items[cursor].getLayer() == 2 || items[cursor].getLayer() == 3) {
					menuY = Game.height - 16 - 5 * TextRenderer.lineHeight() + 2;
				} else {
					if (items[cursor].getHandler() != null && items[cursor].getHandler().isEnabled()) {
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

				FaceSprites.drawSprite(itemIcons[cursor], 7, 15 + 4, 0);

				if (items[cursor].getLayer() == 0 || items[cursor].getLayer() == 6 ||
					(items[cursor].getLayer() == 2 && ItemCatalog.getUnits()[items[cursor].getCellX()].getCost() >= 4)) {
					int ActionType = -1;
					if (items[cursor].getHandler() != null)
						ActionType = items[cursor].getHandler().getType();
					
					if (!Game.trialMode && ((items[cursor].getLayer() == 2 && ItemCatalog.getUnits()[items[cursor].getCellX()].getCost() >= 4) ||
						 items[cursor].getLayer() == 6 ||
						 (ActionType != 0 && ActionType != 11 &&
						   ActionType != 4 && ActionType != 7 &&
						   ActionType != 8 && ActionType != 12)))
					{
						Game.graphics.drawImage(Util.getLockIcon(), 7 + FaceSprites.frameWidth - 3, 15 + 4 + FaceSprites.frameHeight - 3, 40);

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

				popupPos = menu.graph.getNodes()[cursor].actor.transformPoint(popupPos);

				popupPos.x -= 100;
				popupPos.y += 500;

				Game.engine.getCamera().scalePoint(popupPos);

				String title = (items[cursor].isActive() || items[cursor].isOwned()) ?
						items[cursor].title :
						Game.texts.getText(228 + items[cursor].getLevel());

				TextRenderer.drawText(title, popupPos.x, popupPos.y,
						2);

				if (items[cursor].isActive()) {
					String tag = items[cursor].getHandler() != null ?
							Game.texts.getText(178 + items[cursor].getHandler().getType()) : (items[cursor].getLayer() == 6 ?
									Game.texts.getText(145) : (items[cursor].getLayer() == 2 ? Game.texts.getText(144) :
									(items[cursor].getLayer() == 7 ? Game.texts.getText(513) : "")));
					TextRenderer.drawText(tag, popupPos.x, popupPos.y + TextRenderer.lineHeight(),
							1);
				}
			} else {
				int li = 0;
				// Draws up to four lines from scrollOffset. The last drawn line blinks ".." when
				// more text follows it.
				for (int i = scrollOffset; i < scrollOffset + 4 && i < lines.length; i++) {
					String extra = i != lines.length - 1 && (i == scrollOffset + 4 - 1) ? ".." : "";
					TextRenderer.drawText(lines[i] + (Util.isBlinkOn() ? extra : ""),
							textLeft, textY + (li++) * TextRenderer.lineHeight(), 1);
				}

				if (state == 1 || state == 3) {
					Util.drawTitle(Game.texts.getText(72),
							scrollOffset > 0 ? Game.texts.getText(73) :
								(state == 1 ? Game.texts.getText(245) : ""));
				} else {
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
						} else if (layer == 0 && items[cursor].getHandler().isEnabled()) {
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

			if (confirming || messageOpen) {
				partyWindow.render();
			}
		}
	}

	private boolean[] rolled;

	/**
	 * Side B items build a description, or a notice if already selected, and show it in state 1,
	 * or state 3 for the notice. Other items show text 491 when counted or selected, and otherwise
	 * a material or unit offer.
	 */
	private void showItemMessage() {
		ShopItem ci = items[cursor];

		if (ci.isSideB()) {
			if (ci.isActive() && ci.getLayer() != 7) {
				if (ci.isSelected()) {
					int flag = ci.getLayer() == 5 ? 490 : (ci.getLayer() == 6 || (ci.getHandler() != null && ci.getHandler().getType() == 12) ? 492 : 491);
					lines = TextRenderer.wrapLines(Game.texts.getText(flag), Game.width - textX - textLeft);
					scrollOffset = 0;
					state = 3;
					return;
				}

				lines = TextRenderer.wrapLines(ci.getTag(), Game.width - textX - textLeft);
			} else {
				GameState.inspectCount++;

				int currentLayer = ci.getLayer();

				boolean isSkill = currentLayer != 1 && currentLayer != 7,
						equipment = currentLayer == 0 || currentLayer == 5;

				String skillType = isSkill ? Game.texts.getText(389 + Game.random.nextInt(6)) : "";
				String nameText = isSkill ? Game.texts.getText(395 + Game.random.nextInt(2)) : "";
				String equipType = equipment ? Game.texts.getText(397 + Game.random.nextInt(6)) : "";

				String message = "";

				nameText = GameState.replaceHash(nameText, ci.getName(), "#N");

				ItemCalculator icalc = new ItemCalculator();

				switch (currentLayer) {

					case 0:

						String itemName = Game.texts.getText(424 + ci.getHandler().getType());

						if (ci.getHandler().getType() == 5 || ci.getHandler().getType() == 3)
						{
							itemName += " " + Game.texts.getText(437);
						}

                        message = GameState.replaceHash(itemName, Game.texts.getText(447 + ci.getHandler().getKind()), "#P");

                        message = GameState.replaceHash(message, ci.getHandler().getAmount() + "", "#Q");

                        message = GameState.replaceHash(message, ci.getHandler().getSubtitle(), "#S");

                        message = GameState.replaceHash(message, ci.getHandler().getTitle(), "#N");

						message += "\n" + Game.texts.getText(403 + Game.random.nextInt(3));

                        message = GameState.replaceHash(message, Util.formatMoney(ci.getHandler().getValue()), "#C");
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

						// When the item level is not zero, index 16 is shown as text 4 instead.
						// The rolled flag for 16 is still the one that gets set.
						if (ci.getLevel() != 0 && index == 16) {
							index = 4;
						}

						String unitName = Game.texts.getText(722 + Game.random.nextInt(10));
						message = Game.texts.getText(454 + index);

						message = GameState.replaceHash(message, ItemCatalog.getName(), "#S");

						message = GameState.replaceHash(message, ci.getName(), "#N");

						message = GameState.replaceHash(message, unitName, "#ORE");

						break;

					case 5:

                        ci.setFrame(icalc.calculate(ci));

						message = Game.texts.getText(415 + Game.random.nextInt(2));

                        message = GameState.replaceHash(message, ci.getHandler().getAmount() + "", "#Q");
                        message = GameState.replaceHash(message, Game.texts.getText(568 + ci.getHandler().getKind()), "#P");
                        message = GameState.replaceHash(message, Util.formatMoney(ci.getHandler().getValue()), "#C");
						break;

					case 2: // Units
						message += Game.texts.getText(406 + Game.random.nextInt(4));
						message += "\n" + Game.texts.getText(411 + Game.random.nextInt(2));

						message = GameState.replaceHash(message, ci.getCellY() + "", "#Q");

                        message = GameState.replaceHash(message, Game.texts.getText(568 + ci.getCellX()), "#P");

						message = GameState.replaceHash(message, Util.formatMoney(ci.getRadius()), "#C");

						// For bundles, a per-unit price is added, e.g. a price of 600 for 3 units
						// shows 200 each.
						if (ci.getCellY() > 1) {
							message += " " + Game.texts.getText(413);
                            message = GameState.replaceHash(message, Util.formatMoney(ci.getRadius() / ci.getCellY()), "#C");
						}

						break;
					case 6:
						// The text is chosen by name count from base 417, or 420 when reversed.
						// Weight 1 is filled in only when the count is above zero.
						message += Game.texts.getText((Settings.isReversed() ? 420 : 417) + ci.getNameCount());

						message = GameState.replaceHash(message, Util.formatMoney(ci.getDelay()), "#C");

						if (ci.getNameCount() > 0) {
							message = GameState.replaceHash(message, ci.getWeight(1) + "", "#W");
						}

						break;

					case 7: // Skill upgrade

						int id = ci.getLevel();

						int heightOfUpgrade = GameState.getMap().getLevel(id == 2 || id == 3 ?
								1 : 0);

						boolean condition = GameState.getMap().canUpgrade(id);
						if (condition) {
							// Cost scales a base of 16000 by the percentage for the current map
							// level, e.g. a percent of 25 gives (25 / 100) * 16000 = 4000. The
							// result is also stored as the item's delay, which confirm later
							// subtracts from the score.
							int totalCost = (int)((MathUtil.getPercent(heightOfUpgrade) / 100.0f) * 16000.0f);
							int key = id == 2 ? 508 : (id == 3 ? 509 : (id == 0 ? 510 : 511));

                            message = GameState.replaceHash(Game.texts.getText(key), Util.formatMoney(totalCost), "#C");

							ci.setDelay(totalCost);
						} else {
							lines = TextRenderer.wrapLines(Game.texts.getText(512),
									Game.width - textX - textLeft);
							scrollOffset = 0;
							state = 3;
							return;
						}

						break;

				}

				ci.setTag(message);

				if (ci.getLayer() == 1) {
					lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);
					ci.setFrame(1);
				} else if (ci.getLayer() == 7) {
					lines = TextRenderer.wrapLines(message, Game.width - textX - textLeft);
				} else if (ci.getHandler() != null && ci.getHandler().getType() == 12) {
					message = Game.texts.getText(436);
					message = GameState.replaceHash(message, Util.formatMoney(ci.getHandler().getValue()), "#C");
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

			// Runs for every side B path that reaches it. The label and delay are set to the
			// selected unit index and the primary action id, so a later layer 7 purchase subtracts
			// that delay.
			ci.setLabel(GameState.getSelectedUnit().getIndex());
			ci.setDelay(GameState.getPrimaryAction().getId());

			scrollOffset = 0;
			state = 1;

			return;
		}

		String message = null;

		if (ci.getCount() > 0) {
			message = Game.texts.getText(491);
		} else if (ci.isSelected()) {
			message = Game.texts.getText(491);
		} else {

			GameState.inspectCount++;

			if (ci.getLayer() == 4) // Material
			{
				message = Game.texts.getText(504 + Game.random.nextInt(2));
				message += " " + Game.texts.getText(515 + ci.getAltName());
				message += " " + Game.texts.getText(507);
				new MaterialTable();
                message = GameState.replaceHash(message, MaterialTable.getItems()[ci.getGroup()].getId(), "#S");
                message = GameState.replaceHash(message, Util.formatMoney(ci.getRadius()), "#C");
			} else // Units
			{
				message = Game.texts.getText(504 + Game.random.nextInt(2));
				message += " " + Game.texts.getText(515 + ci.getAltName());
				message += " " + Game.texts.getText(506);
                message = GameState.replaceHash(message, Game.texts.getText(568 + ItemCatalog.getUnits()[ci.getTargetId()].getId()), "#N");
                message = GameState.replaceHash(message, Util.formatMoney(ci.getRadius()), "#C");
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

	private boolean changed;

	public final boolean isChanged() {
		return changed;
	}

	/**
	 * The argument is not read; the call only clears the changed flag.
	 */
	public final void clearChanged(boolean result) {
		changed = false;
	}

	/**
	 * Our models
	 */
	private Scene3D menu;

	/**
	 * Animators
	 */
	private Tween scrollX, scrollY;

	private Vector3 popupPos = new Vector3();

	private Effect3D lightEffect;

	/**
	 * Item icons
	 */
	private Image[][] itemIcons;

	private boolean confirmPending = false;
}
