package Main;

import unnamed.Action;
import unnamed.Avatar;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.LevelScene;
import unnamed.MaterialTable;
import unnamed.PathFinder;
import unnamed.PathUtils;
import unnamed.TextRenderer;
import unnamed.Util;

/**
 * The galaxy map: the star systems in their colours with their jump links, locked ones grey, and a
 * cursor moved between them. It marks a mission's target system with the jump route to it over
 * unlocked systems, or starts on one system (coordinates bought in the bar). With equipment 85 the
 * route follows the cursor. Fire on a system a route leads to makes it the flight's destination
 * (LevelScene.hud) and closes the map. One instance serves the station, the bar and the mission log
 * (GameScreen.overlayView).
 */
public final class DialogView {
    private Avatar[] systems;
    /** The player's system, the cursor's and the mission's target system (-1: none). */
    int here, cursor, target;
    /** The systems of the route shown, starting with here; null for none. */
    int[] route;
    private Action action;
    private boolean routing, done;

    public DialogView(boolean showMission, Action action, boolean focusSystem, int system) {
        open(showMission, action, focusSystem, system);
    }

    public final void open(boolean showMission, Action action, boolean focusSystem, int system) {
        systems = MaterialTable.getAvatars();
        here = GameState2.getSelectedUnit().getLevel();
        this.action = action;
        // the action's level is its target station
        target = showMission && action != null && !action.isEmpty() ? PathUtils.getSlot(action.getLevel()).getLevel() : -1;
        // Target is -1 when no mission is shown or the action is missing or empty. The cursor
        // starts on the given system, else on the target, else on the player's system.
        cursor = focusSystem ? system : target >= 0 ? target : here;
        routing = false;
        done = false;
        findRoute();
    }

    public final void reset(boolean showMission, Action action, boolean focusSystem, int system) {
        open(showMission, action, focusSystem, system);
    }

    /** showMission false drops the mission's mark; routing makes the route follow the cursor. */
    public final void configure(boolean showMission, boolean routing) {
        if (!showMission)
            target = -1;
        this.routing = routing;
        findRoute();
    }

    private void findRoute() {
        // In routing mode the route leads to the cursor, otherwise to the mission's target; with
        // no target it is null.
        int to = routing ? cursor : target;
        route = to < 0 ? null : new PathFinder().findPath(systems, here, to);
    }

    private int x(int i) {
        // Power 0 to 100 spans 8 to screenWidth - 8. For example, 50 on a 176-pixel screen gives 8
        // + 50 * 160 / 100 = 88.
        return 8 + systems[i].getPower() * (Game.screenWidth - 16) / 100;
    }

    private int y(int i) {
        // Speed 0 to 100 spans 24 to screenHeight - 20 minus two text lines, which leaves room for
        // the name and description drawn below.
        return 24 + systems[i].getSpeed() * (Game.screenHeight - 44 - 2 * TextRenderer.lineHeight()) / 100;
    }

    /** Draws the map; keys and dt are not used, the cursor moves in handleKey. */
    public final void update(int keys, int dt) {
        boolean[] unlocked = GameState2.getUnlocked();
        Util.beginFrame();
        Util.drawHeader(Game.strings.getString(71), false);
        for (int i = 0; i < systems.length; i++) {
            int[] links = systems[i].getExtras();
            for (int j = 0; links != null && j < links.length; j++) {
                Game.graphics.setColor(unlocked[i] && unlocked[links[j]] ? Util.borderColor : 0x404040);
                Game.graphics.drawLine(x(i), y(i), x(links[j]), y(links[j]));
            }
        }
        Game.graphics.setColor(0xFFCC00);
        // Drawn after the links and before the systems, so it covers the links and the dots cover
        // it.
        for (int k = 1; route != null && k < route.length; k++)
            Game.graphics.drawLine(x(route[k - 1]), y(route[k - 1]), x(route[k]), y(route[k]));
        for (int i = 0; i < systems.length; i++) {
            Avatar s = systems[i];
            // The three fields are packed as the red, green and blue bytes.
            Game.graphics.setColor(unlocked[i] ? s.hue << 16 | s.saturation << 8 | s.brightness : 0x404040);
            Game.graphics.fillArc(x(i) - 3, y(i) - 3, 7, 7, 0, 360);
            Game.graphics.setColor(unlocked[i] ? Util.color : 0x808080);
            Game.graphics.drawArc(x(i) - 3, y(i) - 3, 6, 6, 0, 360);
            if (i == here)
                Game.graphics.drawRect(x(i) - 5, y(i) - 5, 10, 10);
            Game.graphics.setColor(0xFFCC00);
            if (i == target)
                Game.graphics.drawArc(x(i) - 6, y(i) - 6, 12, 12, 0, 360);
            if (i == cursor)
                Game.graphics.drawRect(x(i) - 8, y(i) - 8, 16, 16);
        }
        int line = Game.screenHeight - 18 - 2 * TextRenderer.lineHeight();
        TextRenderer.drawText(systems[cursor].getName(), 4, line, 0);
        // Cursor equals target only while a mission is shown, so action is set here.
        if (cursor == target)
            TextRenderer.drawText(action.getDescription(), 4, line + TextRenderer.lineHeight(), 1);
        Util.drawSoftkeys("", Game.strings.getString(64), false);
        done = true;
    }

    public final void render(int keys, int dt) {
        update(keys, dt);
    }

    /** The direction keys move the cursor to the nearest system that way; false (back, or a destination set) closes. */
    public final boolean handleKey(int key) {
        if (key == 8192)
            return false;
        // The destination is the mission's target station when its system is chosen, else the system's
        // main station.
        if (key == 256 && new PathFinder().findPath(systems, here, cursor) != null) {
            int station = systems[cursor].getSlot();
            if (cursor == target)
                station = action.getLevel();
            // Read by FlightScreen.dock, which jumps along the route toward this station's system.
            LevelScene.hud = PathUtils.getSlot(station);
            return false;
        }
        // Any other key leaves dx and dy at 0, so the search is skipped and the cursor stays.
        int dx = key == 4 ? -1 : key == 32 ? 1 : 0, dy = key == 2 ? -1 : key == 64 ? 1 : 0, best = -1, bestScore = 0;
        for (int i = 0; (dx != 0 || dy != 0) && i < systems.length; i++) {
            int ax = systems[i].getPower() - systems[cursor].getPower(), ay = systems[i].getSpeed() - systems[cursor].getSpeed();
            // distance along the key's direction, with the sideways distance counted twice
            int along = ax * dx + ay * dy, score = along + 2 * Math.abs(ax * dy - ay * dx);
            // along > 0 drops the cursor's own system and those behind it, and a tie keeps the
            // lower index. For example, moving right from (50, 50), (60, 52) scores 10 + 4 = 14
            // and (55, 60) scores 5 + 20 = 25, so the first wins.
            if (along > 0 && (best < 0 || score < bestScore)) {
                best = i;
                bestScore = score;
            }
        }
        if (best >= 0) {
            cursor = best;
            if (routing)
                findRoute();
        }
        return true;
    }

    /** True once the map has been drawn. */
    public final boolean isDone() {
        return done;
    }

    public final void dispose() {
        systems = null;
        route = null;
        action = null;
    }
}
