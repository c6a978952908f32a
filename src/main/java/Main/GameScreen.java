/*
 * Runs a hub screen in three phases. load is called repeatedly until the HUD finishes loading,
 * then resets the mode flags, builds the six-option menu and applies stage-specific setup. Each
 * paint measures the time since the previous frame, advances shared game time and draws one mode
 * chosen by priority: transition, active minigame, battle, card game, upgrade, build, overlay,
 * worker, or the hub and its menu. handleKey routes each key through the same flags, so at most
 * one mode reacts, and a popup (messageShown with popup) covers every mode. paint and handleKey do
 * nothing until load sets started, and unload clears it again.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Effect;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ImageLoader;
import unnamed.ItemCalculator;
import unnamed.ItemCatalog;
import unnamed.LevelScene;
import unnamed.MathUtil;
import unnamed.MessageBox;
import unnamed.TutorialScreen;
import unnamed.SaveData;
import unnamed.Screen;
import unnamed.Settings;
import unnamed.TextRenderer;
import unnamed.GameContext;
import unnamed.Unit;
import unnamed.Unit3;
import unnamed.Util;

public final class GameScreen extends Screen {
	/**
	 * While non-null, this object receives every paint and key. The screen's own logic is
	 * suspended until its handleKey returns false.
	 */
	private GameContext transition;
	/**
	 * Static, so other code can request a transition; the next paint turns this flag into
	 * transition 9 and clears it.
	 */
	public static boolean fadeOutPending;
	/**
	 * Consumed like fadeOutPending, but starts transition 19. It is only checked when
	 * fadeOutPending is false.
	 */
	public static boolean fadeInPending;
	/**
	 * lastTime and liveTime are both set to "now" on each paint, so tickDuration is the time
	 * between two paints.
	 */
	private long lastTime;
	private long liveTime;
	private long tickDuration;
	/**
	 * Reset to 0 by load and set to -150 when the upgrade view opens.
	 */
	private long elapsedTotal;
	/**
	 * Milliseconds since load finished. The intro phase lasts while this is below 6000.
	 */
	private long elapsedSinceStart;
	/**
	 * Not reset by load, so the highlighted menu entry survives a reload.
	 */
	private int selectedIndex;
	/**
	 * One entry per menu option, with 1 at selectedIndex and 0 elsewhere. paint uses it to draw
	 * the highlight.
	 */
	private int[] menuFlags;
	private Image logoImage;
	private HudView hud;
	private GameWorld minigame;
	private boolean menuVisible;
	/**
	 * True while the minigame owns input. paint, however, gives it the whole frame only when its
	 * medals are also set.
	 */
	private boolean minigameActive;
	private boolean dialogOpen;
	private boolean cardGameActive;
	private boolean upgradeActive;
	private boolean buildActive;
	private boolean overlayActive;
	private boolean workerActive;
	private boolean battleActive;
	private boolean routeActive;
	/**
	 * True while a popup is pending. paint then passes 0 as input to the view below, and handleKey
	 * swallows every key except 256.
	 */
	private boolean messageShown;
	private boolean awaitingPurchase;
	private boolean skipLogo = false;
	private boolean initDone = false;
	private boolean confirmPending;
	/**
	 * Set once goldCost is paid. load resets it, so the offer can appear again after each load.
	 */
	private boolean armyBuilt;
	private boolean routesLoaded;
	private boolean routeNotified;
	private boolean started;
	private MessageBox chatBox;
	private ShopScreen cardView;
	private BuildMenu buildView;
	private WorkerView workerView;
	private MissionMap cardGameView;
	private TutorialScreen battleView;
	private TutorialScreen popup;
	private MinigameRoute minigameRoute;
	public DialogView overlayView;
	private Action pendingTask;
	private int menuX;
	private int menuY;
	private int menuWidth;
	/**
	 * Pairs of {index, count} built by advanceRoute. routeIndex points at the pair being shown.
	 */
	private int[][] routes;
	private int routeIndex;
	private int waitFrames;
	/**
	 * Snapshot, taken when the build menu opens, of the summed amounts of fitted items with ids
	 * 132 to 153.
	 */
	private int unitCount;
	/**
	 * Price set in load: a base derived from the game world value plus a random offset.
	 */
	private int goldCost;

	public final HudView getHud() {
		return this.hud;
	}

	/**
	 * Disposes each sub-view that has a dispose/release step and drops the reference. Clearing
	 * started makes paint and handleKey return at once until load runs again.
	 */
	public final void unload() {
		if (this.buildView != null)
			this.buildView.dispose();
		this.buildView = null;
		this.menuFlags = null;
		if (this.minigame != null)
			this.minigame.onExtraKey();
		this.minigame = null;
		if (this.cardView != null)
			this.cardView.release();
		this.cardView = null;
		this.chatBox = null;
		if (this.hud != null)
			this.hud.dispose();
		this.hud = null;
		if (this.overlayView != null)
			this.overlayView.dispose();
		this.overlayView = null;
		if (this.workerView != null)
			this.workerView.dispose();
		this.workerView = null;
		this.started = false;
		this.logoImage = null;
		// Only a hint to the VM to collect the views just dropped.
		System.gc();
	}

	/**
	 * Despite the name, in load this flag suppresses the purchase offer, the stage 20 and 27
	 * adjustments and the slot-3 save. In paint it selects intro text 31 instead of 27 and is
	 * cleared once the intro period ends.
	 */
	public final void requestSkipLogo() {
		this.skipLogo = true;
	}

	/**
	 * Builds the screen in steps across calls: while the HUD is still loading, each call only
	 * advances the load and returns, so callers must repeat it until isLoaded() is true.
	 */
	public final void load() {
		// The HUD is created only on the first call. Later calls reuse it, even while it is half
		// loaded.
		if (this.hud == null) {
			this.hud = new HudView(23);
		}
		// Each call advances the HUD load by one step and returns. Nothing below runs until the
		// HUD reports it is loaded.
		if (!this.hud.isLoaded()) {
			this.hud.load();
			return;
		}
		this.waitFrames = 50;
		// Read before selectUnit is called, so the pause below is measured from the value stored
		// before this load.
		long prevElapsed = GameState2.lastElapsed;
		GameState2.selectUnit(GameState2.getSelectedUnit());
		// after a long enough pause every unit randomly loses part of its amount
		if (GameState2.getElapsedTime() - prevElapsed > 30000L) {
			new ItemCalculator();
			Unit3 station = GameState2.getSelectedUnit();
			Unit[] entries;
			if ((entries = station.getEntries()) != null)
				for (int i = 0; i < entries.length; i++) {
					int count = entries[i].getAmount();
					int roll;
					// roll is 0, 1 or 2 and is taken only when it is below the current amount, so
					// an amount never drops below 1. For example, amount 1 allows only roll 0, and
					// amount 2 can fall to 1 at most.
					if ((roll = Game.random.nextInt(3)) < count)
						entries[i].addAmount(-roll);
				}
		}
		GameState2.getSelectedUnit().unlock();
		Settings.reset();
		this.dialogOpen = false;
		this.minigameActive = false;
		this.cardGameActive = false;
		this.upgradeActive = false;
		this.buildActive = false;
		this.overlayActive = false;
		this.menuVisible = true;
		this.workerActive = false;
		this.awaitingPurchase = false;
		this.messageShown = false;
		// Rebuilt on every load. The entry at the remembered selectedIndex is marked 1.
		this.menuFlags = new int[6];
		for (int i = 0; i < this.menuFlags.length; i++) {
			this.menuFlags[i] = 0;
			if (i == this.selectedIndex)
				this.menuFlags[i] = 1;
		}
		this.menuX = 1;
		// Places the menu panel above the bottom edge. With a screen height of 208: 208 - 37 - 6 *
		// 10 = 111.
		this.menuY = Game.screenHeight - 37 - this.menuFlags.length * 10;
		String[] labels = new String[6];
		labels[0] = Game.texts.getText(61);
		labels[1] = Game.texts.getText(217);
		labels[2] = Game.texts.getText(71);
		labels[3] = Game.texts.getText(32);
		labels[4] = Game.texts.getText(63);
		labels[5] = Game.texts.getText(65);
		for (int i = 0; i < labels.length; i++) {
			int width;
			// menuWidth only grows, to the widest label plus 20. A 50-pixel label gives 70. It is
			// never reset, so it keeps the largest width seen.
			if ((width = TextRenderer.textWidth(labels[i], 1)) + 20 > this.menuWidth)
				this.menuWidth = width + 20;
		}
		this.unitCount = 0;
		this.goldCost = 0;
		this.armyBuilt = false;
		this.routesLoaded = false;
		this.routeNotified = false;
		this.initDone = false;
		this.confirmPending = false;
		this.elapsedSinceStart = 0L;
		this.chatBox = new MessageBox();
		// The logo file name uses the current template level. For level 2 it is
		// /data/interface/logo_2.png.
		this.logoImage = ImageLoader.load(new StringBuffer().append("/data/interface/logo_")
				.append(GameState2.getCurrentTemplate().getLevel()).append(".png").toString(), true);
		if (!this.skipLogo) {
			int cid = 0;
			// armyBuilt was just set to false, so only routeActive and popup, both kept from
			// before, can block the offer here.
			if (!this.routeActive && this.popup == null && !this.armyBuilt)
				if (GameState2.getGameWorld().isPastOppositeLimit(GameState2.getCurrentTemplate().getLevel())) {
					// Value index 0 is used for levels 0 and 1, and index 1 otherwise. The price
					// is |value| / 100 * 2800, so a value of 50 gives 1400.
					this.goldCost = (int) (MathUtil.abs(GameState2.getGameWorld().getValue(
							(cid = GameState2.getCurrentTemplate().getLevel()) != 1 && cid != 0 ? 1 : 0))
							/ 100.0F * 2800.0F);
					// nextInt(200) - 100 adds -100 to +99, so a base of 1400 becomes a price from
					// 1300 to 1499.
					this.goldCost += -100 + Game.random.nextInt(200);
					// "#C" in the text is the placeholder replaced by the price. The same
					// placeholder is used for the shortfall message in handleKey.
					String msg = GameState2.replaceToken(Game.texts.getText(84),
							new StringBuffer().append("").append(this.goldCost).toString(), "#C");
					this.chatBox.show(msg, true);
					// awaitingPurchase together with dialogOpen routes the next confirm key to the
					// price check in handleKey, not to the main menu.
					this.awaitingPurchase = true;
					this.dialogOpen = true;
				}
			// On stage 20, when the primary action's level matches the selected unit's type,
			// existing id-41 entries get midpoint 0 and a fresh copy of catalog item 41, built
			// with (10, 0), is added.
			if (GameState2.getStage() == 20
					&& GameState2.getPrimaryAction().getLevel() == GameState2.getSelectedUnit().getType()) {
				Unit[] entries = GameState2.getSelectedUnit().getEntries();
				for (int i = 0; i < entries.length; i++) {
					if (entries[i].getId() == 41)
						entries[i].setMidpoint(0);
				}
				GameState2.getSelectedUnit()
						.addEntry(ItemCatalog.getItems()[41].copyWith(10, 0));
			}
			// On stage 27 under the same unit match, default equipment 131 is removed from the
			// player.
			if (GameState2.getStage() == 27
					&& GameState2.getPrimaryAction().getLevel() == GameState2.getSelectedUnit().getType())
				GameState2.getPlayer().removeDefaultEquipment(131);
		}
		// The game is saved into slot 3 once per initialisation. It is skipped when the logo is
		// skipped.
		if (!this.initDone && !this.skipLogo) {
			new SaveData().save(3);
			this.initDone = true;
		}
		LevelScene.hud = null;
		// Stage 1 setup: sets the first catalog action as current and slot load 8, places flagged
		// copies of items 90 and 81 in slots 0 and 1, then opens the HUD with the player type and
		// 8.
		if (GameState2.getStage() == 1) {
			GameState2.setCurrentAction(ItemCatalog.getActions()[0]);
			GameState2.getPlayer().setSlotLoad(8);
			Unit unit1;
			(unit1 = ItemCatalog.getItems()[90].copy()).setFlagged(true);
			GameState2.getPlayer().placeEquipment(unit1, 0);
			Unit unit2 = ItemCatalog.getItems()[81].copy();
			GameState2.getPlayer().placeEquipment(unit2, 1);
			unit2.setFlagged(true);
			this.hud.open(GameState2.getPlayer().getType(), 8);
		}
		Game.musicPlayer.play(1);
		this.elapsedTotal = 0L;
		// When Game.hasSaveData is false and stage is at least 15, a transition starts straight
		// away. It uses 7 if save records 1 and 0 both exist, and 0 otherwise. paint then hands
		// every frame to it.
		if (!Game.hasSaveData && GameState2.getStage() >= 15) {
			SaveData save = new SaveData();
			this.transition = new GameContext();
			if (save.isSet(1) && save.isSet(0)) {
				this.transition.start(7);
			} else {
				this.transition.start(0);
			}
		}
		// Cleared so that a fade requested before the load does not start a transition on the
		// first frame.
		fadeOutPending = false;
		fadeInPending = false;
		SaveData save;
		int[] flags;
		// The full version is unlocked only when stored flag 5 exists and its first value is 1. A
		// missing or empty record means locked.
		if ((flags = (save = new SaveData()).read(5)) != null && flags.length > 0)
			Game.hasSaveData = Game.trialMode = (flags[0] == 1);
		else {
			Game.hasSaveData = Game.trialMode = false;
		}
		// Another collection hint, after the views and images of this load were created.
		System.gc();
		// Both timestamps are set here, so the first tick excludes the loading time.
		this.lastTime = System.currentTimeMillis();
		this.liveTime = System.currentTimeMillis();
		this.started = true;
	}

	/**
	 * Has two roles. On a first call (no route active, no popup) it builds routes from every index
	 * with a positive count: counts {0,2,0,1} give {{1,2},{3,1}}, and the first pair is shown.
	 * Each later call shows the next pair and clears routeActive after the last. With no positive
	 * counts, routes stays null and routeActive stays false.
	 */
	private void advanceRoute() {
		if (!this.routeActive && !this.messageShown) {
			this.routes = null;
			int[] counts = Settings.getNewLevels();
			int count = 0;
			for (int idx = 0; idx < counts.length; idx++) {
				if (counts[idx] > 0)
					count++;
			}
			if (count > 0) {
				this.routes = new int[count][2];
				int slot = 0;
				for (int idx = 0; idx < counts.length; idx++) {
					if (counts[idx] > 0)
						this.routes[slot++] = new int[] { idx, counts[idx] };
				}
				this.routeActive = true;
				this.routeIndex = 0;
				this.minigameRoute = new MinigameRoute();
				this.minigameRoute.setRoute(this.routes[0][0], this.routes[0][1]);
			}
			return;
		}
		// Step path, used by handleKey's key 256 while a route is active.
		this.routeIndex++;
		if (this.routeIndex >= this.routes.length) {
			this.routeActive = false;
			return;
		}
		this.minigameRoute.setRoute(this.routes[this.routeIndex][0], this.routes[this.routeIndex][1]);
	}

	public final boolean isLoaded() {
		return this.started;
	}

	public final void paint(int input) {
		if (!this.started)
			return;
		// Input is disabled every frame. The only place in this method that re-enables it is the
		// idle hub branch further down.
		Util.setInputEnabled(false);
		this.lastTime = System.currentTimeMillis();
		// tickDuration is the milliseconds since the previous paint, or since load on the first
		// frame. Every view below is advanced by this amount.
		this.tickDuration = this.lastTime - this.liveTime;
		this.liveTime = this.lastTime;
		this.elapsedTotal += this.tickDuration;
		this.elapsedSinceStart += this.tickDuration;
		if (this.transition != null) {
			this.transition.update(input, (int) this.tickDuration);
			return;
		}
		// The transition is created here but first runs on the next frame. This frame continues as
		// normal.
		if (fadeOutPending) {
			this.transition = new GameContext();
			this.transition.start(9);
			fadeOutPending = false;
		} else if (fadeInPending) {
			this.transition = new GameContext();
			this.transition.start(19);
			fadeInPending = false;
		}
		// A minigame with medals takes the frame before game time and credits are advanced, so
		// that time is not added to the game clock.
		if (this.minigame != null && this.minigame.medals != null && this.minigameActive) {
			Util.beginFrame();
			this.minigame.update(input, (int) this.tickDuration);
			this.minigame.refresh();
			return;
		}
		GameState2.addElapsedTime(this.tickDuration);
		Settings.recordCredits(GameState2.getScore());
		// The HUD updates only when no full-screen view is open. It gets the real input only when
		// no minigame, purchase, popup or dialog is pending, and 0 otherwise.
		if (!this.cardGameActive && !this.upgradeActive && !this.buildActive && !this.overlayActive
				&& !this.workerActive && this.hud != null)
			this.hud.update(
					!this.minigameActive && !this.awaitingPurchase && !this.messageShown && !this.dialogOpen ? input : 0);
		// intro text for the first six seconds
		if (this.elapsedSinceStart < 6000L)
			TextRenderer.drawText(Game.texts.getText(this.skipLogo ? 31 : 27), 5,
					Game.screenHeight - 16 - TextRenderer.lineHeight(), 1);
		else
			this.skipLogo = false;
		// For the first six seconds only the intro text is drawn. A confirm key in handleKey
		// jumps past this by setting the counter to 6001.
		if (this.elapsedSinceStart < 6000L)
			return;
		if (!this.dialogOpen && !this.battleActive) {
			// Runs once per load. Each effect whose width equals the selected unit's type grants
			// catalog item effect.id with amount effect.height and adds a line such as "3x " plus
			// text 568 + id. The effect slot is then nulled so it is not granted twice.
			if (!this.routeNotified) {
				GameScreen self = this;
				String text = new StringBuffer().append(Game.texts.getText(91)).append("\n").toString();
				Effect[] effects;
				if ((effects = GameState2.getEffects()) != null)
					for (int idx = 0; idx < effects.length; idx++) {
						Effect effect;
						if ((effect = effects[idx]) != null
								&& effect.width == GameState2.getSelectedUnit().getType()) {
							Unit item = ItemCatalog.getItems()[effect.id].withAmount(effect.height);
							GameState2.getPlayer().addFittedEquipment(item);
							text = new StringBuffer().append(text).append("\n").append(item.getAmount())
									.append("x ").append(Game.texts.getText(568 + item.getId())).toString();
							effects[idx] = null;
							self.dialogOpen = true;
						}
					}
				// dialogOpen was false on entry to this block, so the chat box opens only if at
				// least one effect was granted.
				if (self.dialogOpen) {
					self.chatBox.show(text, false);
				}
				this.routeNotified = true;
			}
			// The route list is built only once per initialisation. After that, only confirm keys
			// advance it.
			// It waits while a popup is shown, as advanceRoute would take that call for a later
			// step of a list not built.
			if (!this.routesLoaded && !this.messageShown) {
				advanceRoute();
				this.routesLoaded = true;
			}
			GameScreen self = this;
			// Tutorial texts 324 and 325 each appear once, guarded by their option flags. Both
			// also need popup to be null, so at most one is created per frame.
			if (!this.routeActive && self.popup == null && !Game.option26 && Settings.hasBonusMedal()) {
				self.popup = new TutorialScreen(Game.texts.getText(324));
				Game.option26 = true;
				self.messageShown = true;
			}
			if (!(self = this).routeActive && self.popup == null && !Game.option27
					&& Settings.hasAllTopMedals()) {
				self.popup = new TutorialScreen(Game.texts.getText(325));
				Game.option27 = true;
				self.messageShown = true;
			}
		}
		if (!this.dialogOpen && !this.battleActive) {
			Action picked;
			// Checked every frame while nothing modal is open. A returned action is kept in
			// pendingTask so handleKey can apply its outcome when the battle view closes.
			if ((picked = GameState2.pickAction(true, 0L)) != null) {
				this.pendingTask = picked;
			}
			if (picked != null) {
				this.battleView = new TutorialScreen(picked, null, 1);
				this.battleActive = true;
			}
		}
		// While a popup is showing, the view below gets 0 as input. The popup itself receives the
		// real input further down.
		int input2 = input;
		if (this.messageShown)
			input2 = 0;
		// Only the first active mode in this chain is drawn, so mode priority follows the order of
		// these tests.
		if (this.battleActive) {
			if (this.buildActive || this.upgradeActive)
				Util.flush();
			this.battleView.handleScroll(input2, (int) this.tickDuration);
			this.battleView.render();
		} else if (this.minigameActive) {
			this.minigame.update(input2, (int) this.tickDuration);
			this.minigame.refresh();
		} else if (this.cardGameActive) {
			Util.tick((int) this.tickDuration);
			this.cardGameView.paint(input2, (int) this.tickDuration);
		} else if (this.upgradeActive) {
			Util.tick((int) this.tickDuration);
			this.cardView.render(input2, (int) this.tickDuration);
		} else if (this.buildActive) {
			Util.tick((int) this.tickDuration);
			this.buildView.update(input2, (int) this.tickDuration);
		} else if (this.overlayActive) {
			this.overlayView.update(input2, (int) this.tickDuration);
			// When the overlay reports done, tutorial text 315 is shown once, unless another popup
			// is already waiting.
			if (this.overlayView != null && this.overlayView.isDone() && this.popup == null
					&& !Game.option17) {
				this.popup = new TutorialScreen(Game.texts.getText(315));
				Game.option17 = true;
				this.messageShown = true;
			}
		} else if (this.workerActive) {
			Util.tick((int) this.tickDuration);
			this.workerView.update(input2, (int) this.tickDuration);
		} else {
			Util.tick((int) this.tickDuration);
			GameScreen self = this;
			// The name and level are drawn at logo width + 6 pixels. With a 40-pixel logo that is
			// x = 46. The score is right-aligned near the bottom-right corner.
			Game.graphics.drawImage(self.logoImage, 3, 3, 0);
			TextRenderer.drawAlignedText(
					GameState2.getSelectedUnit().getName(),
					self.logoImage.getWidth() + 6, 3, 0, 17);
			TextRenderer
					.drawAlignedText(
							new StringBuffer().append(Game.texts.getText(36)).append(": ")
									.append(GameState2.getSelectedUnit().getLevel())
									.toString(),
							self.logoImage.getWidth() + 6, 13, 1, 17);
			TextRenderer.drawAlignedText(Util.formatNumber(GameState2.getScore()),
					Game.screenWidth - 3, Game.screenHeight - 16 - 2, 1, 34);
			if (self.menuVisible) {
				// Panel height is 15 + (6 + 1) * 10 - 5 = 80. Options start at menuY + 14 and are
				// spaced 10 pixels apart.
				Util.drawPanel("", self.menuX, self.menuY, self.menuWidth, 15
						+ (self.menuFlags.length + 1) * 10 - 5);
				Util.drawOption(Game.texts.getText(61), self.menuX, self.menuY + 14,
						self.menuWidth, self.menuFlags[0] == 1, false, true);
				Util.drawOption(Game.texts.getText(217), self.menuX, self.menuY + 14 + 10,
						self.menuWidth, self.menuFlags[1] == 1, false, true);
				Util.drawOption(Game.texts.getText(71), self.menuX, self.menuY + 14 + 20,
						self.menuWidth, self.menuFlags[2] == 1, false, true);
				Util.drawOption(Game.texts.getText(32), self.menuX, self.menuY + 14 + 30,
						self.menuWidth, self.menuFlags[3] == 1, false, true);
				Util.drawOption(Game.texts.getText(63), self.menuX, self.menuY + 14 + 40,
						self.menuWidth, self.menuFlags[4] == 1, false, true);
				Util.drawOption(Game.texts.getText(65), self.menuX, self.menuY + 14 + 50,
						self.menuWidth, self.menuFlags[5] == 1, false, true);
			} else if (!self.battleActive && !self.buildActive && !self.overlayActive && !self.minigameActive
					&& !self.cardGameActive && !self.dialogOpen && !self.routeActive && !self.workerActive) {
				Util.tick((int) self.tickDuration);
				Util.setInputEnabled(Util.getLayout());
			}
			// Routes and dialogs draw empty hints. Otherwise texts 66 and 238 are drawn, with the
			// right hint left blank on stage 2 while Util reports the hint as visible.
			if (self.routeActive) {
				Util.drawHint("", "");
				self.minigameRoute.draw();
			} else if (self.dialogOpen) {
				Util.drawHint("", "");
				self.chatBox.draw();
			} else
				Util.drawHint(Game.texts.getText(66), GameState2.getStage() == 2
						&& Util.isHintVisible() ? "" : Game.texts.getText(238));
		}
		// The popup is drawn last, over whatever the mode drew. A messageShown flag with no popup
		// is simply cleared.
		if (this.messageShown) {
			if (this.popup == null) {
				this.messageShown = false;
				return;
			}
			this.popup.handleScroll(input, (int) this.tickDuration);
			this.popup.renderWithFooter();
		}
	}

	public final void handleKey(int key) {
		if (!this.started)
			return;
		if (this.transition != null) {
			// When the transition finishes, the stored unlock flag is re-read. Unlike load,
			// the flags are left unchanged if the record is missing.
			if (!this.transition.handleKey(key)) {
				this.transition = null;
				SaveData save;
				int[] flags;
				if ((flags = (save = new SaveData()).read(5)) != null && flags.length > 0)
					Game.hasSaveData = Game.trialMode = (flags[0] == 1);
			}
			return;
		}
		// Runs for every key once the transition check has passed, even during the intro.
		GameState2.updateMaxScore();
		if (this.elapsedSinceStart < 6000L) {
			// Setting the counter to 6001 ends the intro at once. The paint check (< 6000) then
			// lets the hub draw.
			if (key == 256)
				this.elapsedSinceStart = 6001L;
			return;
		}
		if (this.messageShown) {
			if (key == 256) {
				this.messageShown = false;
				this.popup = null;
			}
			return;
		}
		if (this.battleActive) {
			// The battle view keeps the keys until its handleKey returns false. The outcome is
			// then applied by the pending action's type before the battle mode closes.
			if (!this.battleView.handleKey(key)) {
				// Type 8, when not flagged, reduces the fitted item at the action's offsets. The
				// build list is released after each equipment change in this block.
				if (this.pendingTask.getType() == 8) {
					if (!this.pendingTask.isFlagged()) {
						GameState2.getPlayer().reduceFitted(this.pendingTask.getOffsetX(), this.pendingTask.getOffsetY());
						if (this.buildView != null)
							this.buildView.release();
					}
				} else if (!this.pendingTask.isFlagged()
						&& this.pendingTask.getType() == 11) {
					GameState2.setSelectedIndex(0);
					GameState2.spawnCount += this.pendingTask.getOffsetY();
					Unit[] units;
					if ((units = GameState2.getPlayer().getFittedEquipment()) != null)
						for (int idx = 0; idx < units.length; idx++) {
							if (units[idx].isFlagged() && (units[idx].getId() == 116
									|| units[idx].getId() == 117)) {
								GameState2.getPlayer().reduceFittedBy(units[idx]);
								if (this.buildView != null)
									this.buildView.release();
								break;
							}
						}
				} else if (this.pendingTask.getType() == 3
						|| this.pendingTask.getType() == 5
						|| this.pendingTask.getType() == 11) {
				} else if (this.pendingTask.getType() == 0) {
					Unit[] units;
					if ((units = GameState2.getPlayer().getFittedEquipment()) != null)
						for (int idx = 0; idx < units.length; idx++) {
							if (units[idx].isFlagged() && units[idx].getId() == 116) {
								GameState2.getPlayer().reduceFittedBy(units[idx]);
								if (this.buildView != null)
									this.buildView.release();
								break;
							}
						}
					GameState2.bonusA += this.pendingTask.getOffsetY();
				}
				// A flagged action advances the stage. On stages 9, 44 and 18 the method returns
				// before the score is added. The first two also clear the current action and
				// re-show this screen through the navigator.
				if (this.pendingTask.isFlagged()) {
					GameState2.advanceStage();
					if (GameState2.getStage() == 9 || GameState2.getStage() == 44) {
						GameState2.removeAction(this.pendingTask);
						GameState2.setCurrentAction(Action.EMPTY);
						this.battleActive = false;
						Game.navigator.show(this);
						return;
					}
					if (GameState2.getStage() == 18) {
						this.hud.open(GameState2.getPlayer().getType(), 0);
						GameState2.removeAction(this.pendingTask);
						this.battleActive = false;
						return;
					}
				} else {
					GameState2.incrementTurns();
				}
				// Every other finished action adds its count to the score and is removed from the
				// action list.
				GameState2.addScore(this.pendingTask.getCount());
				GameState2.removeAction(this.pendingTask);
				this.battleActive = false;
				return;
			}
			return;
		}
		// Closing the upgrade view refreshes the HUD and switches back to music track 1, which the
		// menu left on track 2.
		if (this.upgradeActive) {
			if (!this.cardView.handleKey(key)) {
				this.hud.refresh();
				this.upgradeActive = false;
				Game.musicPlayer.play(1);
			}
			return;
		}
		if (this.buildActive) {
			// Each of tutorials 309 to 312 appears once, for a specific key and selection in the
			// build view. The key is still passed to the build view below.
			if (!Game.option11 && key == 4 && this.buildView.isActive()
					&& this.buildView.getSelection() == 1) {
				this.popup = new TutorialScreen(Game.texts.getText(309));
				Game.option11 = true;
				this.messageShown = true;
			} else if (!Game.option13 && key == 32 && this.buildView.isActive()
					&& this.buildView.getSelection() == 1) {
				this.popup = new TutorialScreen(Game.texts.getText(311));
				Game.option13 = true;
				this.messageShown = true;
			} else if (!Game.option14 && key == 256 && this.buildView.isActive()
					&& this.buildView.getSelection() == 2) {
				this.popup = new TutorialScreen(Game.texts.getText(312));
				Game.option14 = true;
				this.messageShown = true;
			} else if (!Game.option12
					&& key == 256
					&& this.buildView.getSelectedEntry() != null
					&& this.buildView.getSelectedEntry().isAffordable()
					&& this.buildView.isActive()
					&& this.buildView.getSelection() == 0) {
				this.popup = new TutorialScreen(Game.texts.getText(310));
				Game.option12 = true;
				this.messageShown = true;
			}
			// On close, fitted amounts for ids 132 to 153 are summed again. Only a rise adds to
			// bonusD: 5 at open and 8 now add 3, while a fall adds nothing.
			if (!this.buildView.handleKey(key)) {
				int total = 0;
				Unit[] units;
				if ((units = GameState2.getPlayer().getFittedEquipment()) != null) {
					for (int idx = 0; idx < units.length; idx++) {
						if (units[idx].getId() >= 132 && units[idx].getId() < 154)
							total += units[idx].getAmount();
					}
				}
				if (total > this.unitCount)
					GameState2.bonusD += total - this.unitCount;
				this.hud.refresh();
				this.buildActive = false;
			}
			return;
		}
		if (this.overlayActive) {
			if (!this.overlayView.handleKey(key))
				this.overlayActive = false;
			return;
		}
		if (this.cardGameActive) {
			if (!this.cardGameView.handleKey(key))
				this.cardGameActive = false;
			return;
		}
		if (this.workerActive) {
			// Tutorial 322 appears once, the first time key 32 arrives in the worker view.
			if (!Game.option24 && key == 32) {
				this.popup = new TutorialScreen(Game.texts.getText(322));
				Game.option24 = true;
				this.messageShown = true;
			}
			if (!this.workerView.handleKey(key)) {
				this.workerActive = false;
				// The shipyard changes the cargo, so trade builds its list anew.
				if (this.buildView != null)
					this.buildView.release();
			}
			return;
		}
		if (this.routeActive) {
			// Only key 256 steps through routes. All other keys are ignored while a route is
			// shown.
			if (key == 256)
				advanceRoute();
			return;
		}
		if (this.dialogOpen) {
			if (key == 4)
				this.chatBox.moveUp();
			if (key == 32)
				this.chatBox.moveDown();
			if (key == 256) {
				// With confirmPending set, key 256 leaves this screen for screenList[2]: it resets
				// the active slot, row and column to -1 and clears the session. This happens when
				// the chat box is open, or when it is closed during a purchase.
				if (this.chatBox.isOpen() && this.confirmPending
						|| !this.chatBox.isOpen() && this.confirmPending
								&& this.awaitingPurchase) {
					this.confirmPending = false;
					GameState2.selectUnit(GameState2.getSelectedUnit());
					GameState2.activeSlot = -1;
					GameState2.activeRow = -1;
					GameState2.activeColumn = -1;
					Settings.clearSession();
					Game.navigator.show(Game.screenList[2]);
					return;
				}
				if (this.awaitingPurchase) {
					if (this.chatBox.isOpen()) {
						// Shortfall: text 82 gets the missing amount, e.g. price 1400 and score
						// 900 show 500. confirmPending makes the next key 256 leave the screen
						// through the branch above.
						if (GameState2.getScore() < this.goldCost) {
							String msg = GameState2.replaceToken(
									Game.texts.getText(82),
									Util.formatNumber(this.goldCost
											- GameState2.getScore()), "#C");
							this.chatBox.show(msg, false);
							this.confirmPending = true;
							this.awaitingPurchase = true;
							this.dialogOpen = true;
							return;
						}
						// Paying removes the price from the score, and armyBuilt is set.
						GameState2.addScore(-this.goldCost);
						this.armyBuilt = true;
						this.awaitingPurchase = false;
						this.dialogOpen = false;
					} else {
						this.confirmPending = false;
						GameState2.selectUnit(GameState2.getSelectedUnit());
						GameState2.activeSlot = -1;
						GameState2.activeRow = -1;
						GameState2.activeColumn = -1;
						Settings.clearSession();
						Game.navigator.show(Game.screenList[2]);
					}
				}
				this.dialogOpen = false;
			}
			return;
		}
		if (this.menuVisible && !this.minigameActive) {
			if (key == 256 && !this.battleActive && !this.routeActive) {
				// Each option has a stage minimum: option 0 needs stage 5, option 1 and option 3
				// need stage 13, option 2 needs stage 9. Below its minimum, an option only shows
				// text 256.
				switch (this.selectedIndex) {
				case 0:
					if (GameState2.getStage() < 5) {
						this.popup = new TutorialScreen(Game.texts.getText(256));
						this.messageShown = true;
						return;
					}
					// The build view is created once. It is released again when the shop or the
					// card game reports a change, so its list reflects that change.
					if (this.buildView == null) {
						this.buildView = new BuildMenu();
						this.buildView.release();
					}
					if (this.cardView != null && this.cardView.isChanged()) {
						this.buildView.release();
						this.cardView.clearChanged(false);
					} else if (this.cardGameView != null && this.cardGameView.getDone()) {
						this.buildView.release();
						this.cardGameView.setDone(false);
					}
					// Snapshot compared with the total on close to award bonusD.
					this.unitCount = 0;
					Unit[] units;
					if ((units = GameState2.getPlayer().getFittedEquipment()) != null) {
						for (int idx = 0; idx < units.length; idx++) {
							if (units[idx].getId() >= 132 && units[idx].getId() < 154)
								this.unitCount += units[idx].getAmount();
						}
					}
					this.buildActive = true;
					if (this.popup == null && !Game.option10) {
						this.popup = new TutorialScreen(Game.texts.getText(308));
						Game.option10 = true;
						this.messageShown = true;
					}
					return;
				case 1:
					if (GameState2.getStage() < 13) {
						this.popup = new TutorialScreen(Game.texts.getText(256));
						this.messageShown = true;
						return;
					}
					if (this.cardView == null)
						this.cardView = new ShopScreen();
					else {
						this.cardView.reload();
					}
					Game.musicPlayer.play(2);
					this.upgradeActive = true;
					// Reset to -150 while the upgrade view is open.
					this.elapsedTotal = -150L;
					if (this.popup == null && !Game.option15) {
						this.popup = new TutorialScreen(Game.texts.getText(313));
						Game.option15 = true;
						this.messageShown = true;
					}
					return;
				case 2:
					if (GameState2.getStage() < 9) {
						this.popup = new TutorialScreen(Game.texts.getText(256));
						this.messageShown = true;
						return;
					}
					// When equipment mass exceeds the total base mass, option 2 is refused with
					// text 83 in the chat box.
					if (GameState2.getPlayer().getEquipmentMass() > GameState2.getPlayer()
							.getTotalBaseMass()) {
						this.chatBox.showText(Game.texts.getText(83));
						this.dialogOpen = true;
						return;
					}
					if (this.overlayView == null)
						this.overlayView = new DialogView(false, null,
								false, -1);
					else {
						this.overlayView.reset(false, null, false, -1);
					}
					// Owning equipment id 85 switches the overlay configuration to (false, true).
					if (GameState2.getPlayer().hasEquipmentId(85)) {
						this.overlayView.configure(false, true);
					}
					this.overlayActive = true;
					// Stage 16 and above shows tutorial 314. Lower stages show 315. Each appears
					// once, and only if no popup is already waiting.
					if (this.popup == null && !Game.option16
							&& GameState2.getStage() >= 16) {
						this.popup = new TutorialScreen(Game.texts.getText(314));
						Game.option16 = true;
						this.messageShown = true;
						return;
					}
					if (this.popup == null && !Game.option17
							&& GameState2.getStage() < 16) {
						this.popup = new TutorialScreen(Game.texts.getText(315));
						Game.option17 = true;
						this.messageShown = true;
					}
					return;
				case 3:
					if (GameState2.getStage() < 13) {
						this.popup = new TutorialScreen(Game.texts.getText(256));
						this.messageShown = true;
						return;
					}
					if (this.cardGameView == null)
						this.cardGameView = new MissionMap();
					else {
						this.cardGameView.init();
					}
					this.cardGameActive = true;
					if (this.popup == null && !Game.option19) {
						this.popup = new TutorialScreen(Game.texts.getText(317));
						Game.option19 = true;
						this.messageShown = true;
					}
					return;
				case 4:
					if (this.workerView == null)
						this.workerView = new WorkerView();
					this.workerActive = true;
					this.workerView.open();
					if (this.popup == null && !Game.option23) {
						this.popup = new TutorialScreen(Game.texts.getText(321));
						Game.option23 = true;
						this.messageShown = true;
					}
					return;
				// The minigame object is reused across visits. start(2) restarts it each time.
				case 5:
					if (this.minigame == null)
						this.minigame = new GameWorld();
					this.minigameActive = true;
					this.minigame.start(2);
					return;
				}
			}
			// Key 64 moves the highlight down and key 2 moves it up, both wrapping: index 5 goes
			// to 0, and 0 goes to 5.
			if (key == 64) {
				this.menuFlags[this.selectedIndex] = 0;
				if (this.selectedIndex < this.menuFlags.length - 1)
					this.selectedIndex++;
				else {
					this.selectedIndex = 0;
				}
				this.menuFlags[this.selectedIndex] = 1;
			}
			if (key == 2) {
				this.menuFlags[this.selectedIndex] = 0;
				if (this.selectedIndex > 0)
					this.selectedIndex--;
				else {
					this.selectedIndex = this.menuFlags.length - 1;
				}
				this.menuFlags[this.selectedIndex] = 1;
			}
			// Hiding the menu is only reached here while it is visible. Showing it again uses the
			// 16384 check at the end of this method.
			if (key == 16384) {
				this.menuVisible = !(this.menuVisible);
				return;
			}
		}
		// Outside the minigame, key 8192 runs the stage checks that may offer to leave the screen.
		if (!this.minigameActive && key == 8192) {
			checkEndConditions();
			return;
		}
		if (this.minigameActive) {
			// The result of this first call is not used. The null check follows before the
			// minigame's handlers are called.
			this.minigame.acceptsKey(key);
			if (this.minigame == null)
				return;
			if (key == 4)
				this.minigame.onLeft();
			if (key == 32)
				this.minigame.onRight();
			if (key == 2)
				this.minigame.onUp((int) this.tickDuration);
			if (key == 64)
				this.minigame.onDown((int) this.tickDuration);
			if (key == 16384)
				this.minigame.onSoftKey();
			// With medals set, 8192 goes to the minigame. Otherwise, if the minigame accepts it,
			// minigameActive flips to false and the minigame is restarted with 2.
			if (key == 8192 && this.minigame.medals != null)
				this.minigame.onExtraKey();
			else if (key == 8192 && this.minigame.acceptsKey(key)) {
				this.minigameActive = !(this.minigameActive);
				this.minigame.start(2);
			}
			// Key 256 leaves the minigame when it accepts the key and no battle or route is
			// active.
			if (key == 256 && !this.battleActive && !this.routeActive && this.minigame.acceptsKey(key))
				this.minigameActive = false;
			return;
		}
		// Reached only with the menu hidden, since a visible menu returned on 16384 above.
		if (key == 16384)
			this.menuVisible = !(this.menuVisible);
	}

	/**
	 * Java's && binds tighter than ||, so stage 6 qualifies on its own, while stage 7 also needs
	 * a ship with no gun (kind 0) and no shield or repair unit, the stage-6 fit-out undone.
	 */
	private void checkEndConditions() {
		// Too much equipment mass blocks every outcome below and shows text 83 instead.
		if (GameState2.getPlayer().getEquipmentMass() > GameState2.getPlayer().getTotalBaseMass()) {
			this.chatBox.show(Game.texts.getText(83), false);
			this.dialogOpen = true;
			return;
		}
		if (GameState2.getStage() == 6 || GameState2.getStage() == 7
				&& GameState2.getPlayer().countFitted(0) == 0
				&& GameState2.getPlayer().getRawHullPoints() == GameState2.getPlayer().getTotalHullPoints()) {
			// Text 257 is shown when nothing of kind 0 is fitted and no kind-10 equipment exists.
			// Any other case shows 258.
			if (GameState2.getPlayer().countFitted(0) == 0 && GameState2.getPlayer().getEquipmentByKind(10) == null) {
				this.popup = new TutorialScreen(Game.texts.getText(257));
			} else {
				this.popup = new TutorialScreen(Game.texts.getText(258));
			}
			this.messageShown = true;
			return;
		}
		// Stage 20 on the primary action's unit only shows text 259.
		if (GameState2.getStage() == 20
				&& GameState2.getSelectedUnit().getType() == GameState2.getPrimaryAction()
						.getLevel()) {
			this.popup = new TutorialScreen(Game.texts.getText(259));
			this.messageShown = true;
			return;
		}
		if (GameState2.getStage() == 21
				&& GameState2.getSelectedUnit().getType() == GameState2.getPrimaryAction()
						.getLevel()) {
			// On stage 21 the slot load is set to 1. Owning item 41 opens the leave confirmation,
			// and otherwise text 259 is shown.
			GameState2.getPlayer().setSlotLoad(1);
			if (GameState2.getPlayer().hasEquipmentId(41)) {
				if (!this.dialogOpen && !this.battleActive && !this.routeActive) {
					this.chatBox.show(Game.texts.getText(216), true);
					this.chatBox.moveUp();
					this.dialogOpen = true;
					this.confirmPending = true;
				}
				return;
			}
			this.popup = new TutorialScreen(Game.texts.getText(259));
			this.messageShown = true;
		} else if (!this.dialogOpen && !this.battleActive && !this.routeActive) {
			this.chatBox.show(Game.texts.getText(216), true);
			this.chatBox.moveUp();
			this.dialogOpen = true;
			this.confirmPending = true;
		}
	}
}
