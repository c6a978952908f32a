package Main;

import javax.microedition.lcdui.Image;

import unnamed.Unit;
import unnamed.ItemCatalog;
import unnamed.Camera;
import unnamed.ActorGroup;
import unnamed.Game;
import unnamed.MaterialTable;
import unnamed.GameState2;
import unnamed.ScrollingLabel;
import unnamed.MenuItem;
import unnamed.Player;
import unnamed.LanguageStrings;
import unnamed.Avatar;
import unnamed.TextRenderer;
import unnamed.Util;

/**
 * Shows the property list, description and cameo for a spell, unit, shape or building entry. The
 * labels go in the top panel and the values in the bottom panel, one line each.
 */
public final class StatsScreen {
	
	/*
	 * A look-up table for the descriptions of different states
	 */
	private final short[] messageKeys =
	{
		326,
		326,
		326,
		326,
		326,
		326,
		326,
		326,
		327,
		328,
		328,
		329,
		330,
		330,
		330,
		330,
		330,
		330,
		330,
		330,
		330,
		330,
		331,
		331,
		332,
		333,
		334,
		335,
		336,
		336,
		336,
		337,
		337,
		338,
		339,
		339,
		340,
		341,
		340,
		342,
		342,
		343,
		343,
		343,
		344,
		345,
		346,
		347,
		347,
		347,
		348,
		348,
		348,
		348,
		349,
		350,
		350,
		350,
		351,
		352,
		0,
		0,
		0,
		353,
		353,
		353,
		353,
		354,
		355,
		355,
		355,
		356,
		356,
		356,
		357,
		358,
		359,
		359,
		359,
		359,
		360,
		361,
		361,
		361,
		361,
		362,
		363,
		363,
		363,
		363,
		364,
		365,
		365,
		365,
		366,
		366,
		367,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		368,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		369,
		370,
		370,
		370,
		370,
		370,
		370,
		370,
		370,
		370,
		370,
		370,
		371,
		371,
		371,
		371,
		371,
		371,
		371,
		371,
		371,
		371,
		371
	};

	/*
	 * A look-up table of the property indexes that are not listed
	 */
	private final short[] hiddenIndices = { 0, 1, 4, 5, 6, 7, 8, 35, 36 };

	/**
	 * Unit suffix for each of the 37 property indexes walked in setState, or null for none. Its
	 * length must stay 37.
	 */
	private final String[] unitLabels = { null, null, null, null, null, null,
			null, null, null, null, null, "ms", "m", "km/h", "m", null, null,
			"ms", null, "%", "%", null, "ms", "%", "ms", "ms", "%", "ms", null,
			null, "%", "%", null, "ms", "ms", null, null };

	private MenuItem state;
	
	//the images used to draw the cameo
	private Image backgroundImage, foregroundImage, iconImage, highlightImage;

	private ScrollingLabel topPanel = new ScrollingLabel(10, 40,
			Game.screenWidth - 20, Game.screenHeight - 40 - 16 - 20, "");
	private ScrollingLabel bottomPanel;

	private boolean visible;

	//the camera and backup camera are used to render the active character
	private Camera scene, previousScene;
	
	//the actors used to render the character become the overlay 
	private ActorGroup overlay;
	
	//offsets and movement speeds for the rendered character
	private float offsetY, offsetX, rightSpeed, leftSpeed, upSpeed, downSpeed;
	
    //description messages to display
	private String primaryText;
	private String secondaryText;

	/*
	 * Creates a new instance of this class
	 */
	public StatsScreen() {
		//configure top panel
		topPanel.setColorIndex(1);

		//configure bottom panel
		bottomPanel = new ScrollingLabel(10, 40, Game.screenWidth - 20,
				Game.screenHeight - 40 - 16 - 20, "");
		bottomPanel.enableCentering(true);
		bottomPanel.setColorIndex(0);
	}

	/*
	 * Sets up the stats screen with the relevant information for the current
	 * state
	 */
	public final void setState(MenuItem state,
			Image backgroundImage, Image foregroundImage, Image iconImage,
			Image highlightImage, boolean showExtra) {
		this.state = state;
		
		this.backgroundImage = backgroundImage;
		this.foregroundImage = foregroundImage;
		this.iconImage = iconImage;
		this.highlightImage = highlightImage;

		String text = "";
		String weight = "";

		// Only buildings fill the panels on this path. Any other entry type returns and leaves the
		// panels with their previous text.
		if (!state.isSpell() && !state.isUnit() && !state.hasShape()) {
			if (state.isBuilding()) {
				String labels = text + Game.strings.getString(59);
				String values = weight + state.building.getHullPoints();
				labels = labels + "\n" + Game.strings.getString(60);
				values = values + "\n" + state.building.getBaseMass();
				labels = labels + "\n" + Game.strings.getString(122);
				values = values + "\n" + state.building.getSlotCount(0);
				labels = labels + "\n" + Game.strings.getString(123);
				values = values + "\n" + state.building.getSlotCount(1);
				labels = labels + "\n" + Game.strings.getString(124);
				values = values + "\n" + state.building.getSlotCount(2);
				labels = labels + "\n" + Game.strings.getString(126);
				values = values + "\n" + state.building.getSlotCount(3);
				labels = labels + "\n" + Game.strings.getString(58);
				// The load ratio is shown as a truncated whole percent, so 0.456 gives 45.
				values = values + "\n" + ((int) (state.building.getMassFactor() * 100F));
				labels = labels + "\n" + Game.strings.getString(35);
				String costText = Util.formatTime(state.getCost());
				values = values + "\n" + costText;
				topPanel.setText(labels);
				bottomPanel.setText(values);
				// The building view resets the character offsets and stops all motion.
				offsetY = 1900f;
				offsetX = 0f;
				rightSpeed = 0;
				leftSpeed = 0;
				upSpeed = 0;
				downSpeed = 0;
			}
			return;
		}
		
		// A unit is found in the catalog by its stage index, and a shape by its id.
		Unit entry = state.isSpell() ? state.spell : (state.isUnit() ? ItemCatalog.getItems()[state.unit.getStageIndex()] : ItemCatalog.getItems()[state.shape.id]);

		for (int index = 0; index < 37; index++) {
			boolean hidden = false;

			for (int j = 0; j < hiddenIndices.length; j++) {
				if (hiddenIndices[j] == index) {
					hidden = true;
					break;
				}
			}

			if (!hidden) {
				//get the variable's value
				int value;
				// The value -979797979 marks a property the entry lacks. Such a property gets
				// neither a label nor a value line.
				if((value = entry.lookup(index)) != -979797979) {
				
					//if there was already a value there
					if (!text.equals("")) {
						//add new lines
						text += "\n";
						weight += "\n";
					}
	
					//append the variable name to the text field
					text += Game.strings.getString(LanguageStrings.propertyNameIds[index]);
	
					//these properties are shown as yes or no
					if (index == 29 || index == 28) {
						weight += Game.strings.getString(value == 0 ? 38 : 37);
					}
					
					else if (index == 21) {
						if (value == 0) {
							//Appends no
							weight += Game.strings.getString(38);
						} else {
							//Appends yes
							weight += Game.strings.getString(37);
						}
					}
					
					//the value selects a string starting at 97
					else if (index == 2) {
						// The value selects a string counted from 97, so 2 gives string 99.
						weight += Game.strings.getString(value + 97);
					} else {
	
						if (index == 13) {
							//multiply by set constant
							value = value * 250;
						} 
						
						else if (index == 12) {
							// The raw property 13 is used here, scaled by 250. For value 7200 and
							// property 13 = 4, this is 2.0 × 1000 = 2000. A result of 2050 becomes
							// 2100, while 2030 becomes 2000.
							float speed = (value ) / 3600f;
							int scaled = (int) (speed * (entry.lookup(13)*250));
							int finalspeed;
							//keep multiples of 100 and round an exact half up, otherwise round down
							if (((scaled % 100)+scaled)%100 == 0) {
								finalspeed = scaled + (scaled % 100);
							} else {
								finalspeed = scaled - (scaled % 100);
							}
							value = finalspeed;
						}
						
						weight += value+"";
						
						//append units if there are any
						if (unitLabels[index] != null) {
							weight += unitLabels[index];
						}
					}
				}
			}
		}

		//entries other than units and shapes show the extra line when asked to
		if ((!state.isUnit() && !state.hasShape()) && showExtra) {
			// Buildings returned earlier, so only spells reach this extra line.
			text += "\n" + Game.strings.getString(35);
			weight += "\n" + Util.formatTime(entry.getCount());
		}

		//if spell
		if (state.isSpell()) {

			new MaterialTable();
			Avatar[] avatars = MaterialTable.getAvatars();

			// A positive timer for this order fills #C with the count and #S with the avatar
			// picked by the flag. String 94 is used when the flag matches the current template,
			// otherwise 92.
			if (GameState2.timers[state.getOrder()] > 0) {
				if (GameState2.flags[state.getOrder()] == GameState2
						.getCurrentTemplate().getId()) {
					primaryText = Game.strings.getString(94);
				} else {
					primaryText = Game.strings.getString(92);
				}

				primaryText = GameState2
						.replaceToken(primaryText, GameState2.timers[state
								.getOrder()]
								+ "", "#C");
				primaryText = GameState2.replaceToken(primaryText,
						avatars[GameState2.flags[state.getOrder()]].getName(),
						"#S");
			} else {
				primaryText = null;
			}

			// Same pattern for ids and types, using strings 95 and 93.
			if (GameState2.ids[state.getOrder()] > 0) {
				if (GameState2.types[state.getOrder()] == GameState2
						.getCurrentTemplate().getId()) {
					secondaryText = Game.strings.getString(95);
				} else {
					secondaryText = Game.strings.getString(93);
				}

				secondaryText = GameState2.replaceToken(secondaryText,
						GameState2.ids[state.getOrder()] + "", "#C");
				secondaryText = GameState2.replaceToken(secondaryText,
						avatars[GameState2.types[state.getOrder()]].getName(),
						"#S");
			} else {
				secondaryText = null;
			}

			// messageKeys is indexed by order, so it needs an entry for every order value a state
			// can have.
			String description =  Game.strings.getString(messageKeys[state.getOrder()]);
			text += "\n\n" + description;

			if (primaryText != null) {
				text += "\n\n" + primaryText;
			}

			if (secondaryText != null) {
				text += "\n\n" + secondaryText;
			}
		} else if (state.isUnit() || state.hasShape()) {
			String description = Game.strings.getString(messageKeys[state.getOrder()]);
			text += "\n\n" + description;	
		}

		topPanel.setText(text);
		bottomPanel.setText(weight);

		//pad the values so both panels have the same number of lines
		final int missingLines = topPanel.getLineCount() - bottomPanel.getLineCount();
		for (int index = 0; index < missingLines; index++) {
			weight += "\n";
		}

		// The padded text is set again so the stored value string carries the trailing lines.
		bottomPanel.setText(weight);
	}
    
	/*
	 * Sets the text alignment for both text rendering boxes
	 */
	public final void setTextAlignment(final int alignment) {
		topPanel.enableCentering(alignment == 2);
		bottomPanel.enableCentering(alignment == 2);
	}
    
	/*
	 * Sets the text style for both text rendering boxes
	 */
	public final void setTextStyle(final int style) {
		topPanel.setColorIndex(style);
		bottomPanel.setColorIndex(style);
	}

	/*
	 * Returns whether or not the stats screen is supposed to be showing
	 */
	public final boolean isVisible() {
		return visible;
	}

	/*
	 * Renders the stats screen onto the current canvas
	 */
	public final void paint() {
		// When the screen is not visible, message 211 is shown before drawing.
		if (!visible) {
			Util.beginWait();
			Util.showMessage(Game.strings.getString(211));
		}

		if (state.isSpell() || state.isUnit() || state.hasShape()) {
			//spell, unit and shape entries show the cameo of their unit
			
			Unit unit = state.isSpell() ? state.spell : (state.isUnit() ? ItemCatalog.getItems()[state.unit.getStageIndex()] : ItemCatalog.getItems()[state.shape.id]);
			
			 // The cameo is drawn at (5, 27), and the name is placed to its right, one face width
			 // plus a 5 pixel gap along.
			 unnamed.FaceSprites.drawSpritePair(unit.getId(), unit.getKind(), backgroundImage, foregroundImage, 5, 27, 6);
			
			//Draws The States Name Next To The Cameo
			TextRenderer.drawText(Game.strings.getString(568 + unit.getId()), 5+ unnamed.FaceSprites.faceWidth + 5, 18, 1);
						
		} else if (state.isBuilding()) {
			
			//state is building
			unnamed.FaceSprites.drawSpriteByDirection(state.building.getType(), state.building.getSlotLoad(), iconImage, highlightImage, 5, 27, 6);
			
			//Draws The States Name Next To The Cameo
			TextRenderer.drawText(Game.strings.getString(531+ state.building.getType()), 5 + unnamed.FaceSprites.frameWidth + 5, 21, 1);
			
		}
		
		topPanel.draw();
		bottomPanel.draw();
	}

	/*
	 * Updates the offset positions of the rendered character. The first
	 * parameter is a bitfield describing what buttons have been pressed and the
	 * second parameter is the speed to move at; without a press the speed
	 * decays.
	 */
	public final void updateOffsets(final int keys, final int speed) {
		// When the screen is not visible, offsets and speeds are left unchanged.
		if (visible) {
			//vertical motion from key bit 4
			if ((keys & 4) != 0) {
				upSpeed = speed;
			} else {
				// A released direction decays by 10% per call, so a speed of 10 becomes 9 and then
				// 8.1.
				upSpeed *= 0.9f;
			}

			//vertical motion from key bit 32
			if ((keys & 32) != 0) {
				downSpeed = speed;
			} else {
				downSpeed *= 0.9f;
			}

			//horizontal motion from key bit 64
			if ((keys & 64) != 0) {
				rightSpeed = speed;
			} else {
				rightSpeed *= 0.9f;
			}

			//horizontal motion from key bit 2
			if ((keys & 2) != 0) {
				leftSpeed = speed;
			} else {
				leftSpeed *= 0.9f;
			}
			
			//take into account any active motion
			offsetX += rightSpeed - leftSpeed;
			// offsetX is clamped to the range -256 to 768. offsetY has no bound.
			if (offsetX > 768f) {
				offsetX = 768f;
			} else if (offsetX < -256f) {
				offsetX = -256f;
			}
			offsetY += upSpeed - downSpeed;
		}
	}

	/*
	 * Sets whether or not stats screen is active
	 */
    public final void setVisible(boolean flag) {
        // setState must have run first, because the camera distance and the actor both depend on
        // the state's order.
        this.visible = flag;
        if(flag) {
            //store the previous scene to restore later
            previousScene = Game.engine.getCamera();

            //create the camera
            scene = Camera.create(Game.screenWidth, Game.screenHeight, 1000,
                    10, 31768);
            // The camera distance along z comes from the price table entry for this order.
            scene.setPosition(0, 400, -Player.priceTable[state.getOrder()]);
            scene.setRotation(0x100, 2048, 0);

            //create character actors and add them to the overlay
            new ActorGroup();
			ActorGroup actor = ItemCatalog.buildActor(state.getOrder(), state.building.getSlotLoad());
			actor.moveBy(0, 0, Player.weightTable[state.getOrder()]);			
			overlay = new ActorGroup();
			overlay.addChild(actor);
        } else {
            //re-apply the previous scene
            if(previousScene != null){
                // The previous scene is restored only if one was saved when the screen was shown.
                Game.engine.setCamera(previousScene);
            }
        }
    }

    /*
     * Renders the state object onto the current canvas based on the current
     * movement offsets
     */
    public final void renderFrame() {
        //update the overlay's offsets
        overlay.setPosition((int)offsetX, (int)offsetY, 0);

		// The wait state started here ends with message 211 after the frame, whether or not
		// rendering throws.
		Util.beginWait();

		try {
			Game.engine.setCamera(scene);
			Game.sceneManager.add(Game.stage);

			//render the character-specific actors
			Game.engine.render(overlay);
			Game.sceneManager.update();
			Game.sceneManager.remove(Game.stage);
		} catch (Exception e) {
            // The stage is removed on failure too, so the scene manager never keeps it between
            // frames.
            Game.sceneManager.remove(Game.stage);
			e.printStackTrace();
		}
		Util.showMessage(Game.strings.getString(211), false);
    }
}
