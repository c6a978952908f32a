package Main;

import unnamed.Game;
import unnamed.GameState2;
import unnamed.Player;
import unnamed.Unit;
import unnamed.Util;

/**
 * The shipyard, the station menu's entry 63, on two pages that left and right switch: 0 the ships
 * the station sells (Unit3.getDetails), 1 the slots of the player's ship group by group
 * (Player.getEquipmentGroup), then the equipment in the cargo. Fire on a ship buys it: the old
 * ship goes in part payment at its worth and the dealer sells it on; the new ship takes the cargo,
 * and the equipment its slots hold, the rest going to the cargo. Fire on a fitted item puts it in
 * the cargo (removeAt); on one in the cargo fits it in a free slot of its kind (countFitted). The
 * right soft key leaves.
 */
final class WorkerView {
    private int page, row;
    /** The equipment page: its items (null for an empty slot), and their slot, -1 for the cargo. */
    private Unit[] items;
    private int[] slots;

    final void open() {
        page = row = 0;
    }

    final void dispose() {
        items = null;
    }

    private Player[] ships() {
        Player[] ships = GameState2.getSelectedUnit().getDetails();
        return ships == null ? new Player[0] : ships;
    }

    private void listEquipment() {
        Player player = GameState2.getPlayer();
        Unit[] cargo = player.getFittedEquipment();
        // An upper bound, every slot and every cargo item; the list is cut to its real length
        // below.
        int n = player.getEquipment().length + (cargo == null ? 0 : cargo.length), first = 0;
        items = new Unit[n];
        slots = new int[n];
        n = 0;
        for (int group = 0; group < 4; group++) {
            Unit[] fitted = player.getEquipmentGroup(group);
            for (int j = 0; fitted != null && j < fitted.length; j++, n++) {
                items[n] = fitted[j];
                // Slot numbers run on across groups: with 2 slots in group 0, group 1's first slot
                // is 2.
                slots[n] = first + j;
            }
            first += player.getSlotCount(group);
        }
        // Only cargo items of the four slot kinds are listed.
        for (int i = 0; cargo != null && i < cargo.length; i++)
            if (cargo[i].getKind() < 4) {
                items[n] = cargo[i];
                slots[n++] = -1;
            }
        Unit[] list = new Unit[n];
        System.arraycopy(items, 0, list, 0, n);
        items = list;
    }

    /** False when the player leaves. */
    final boolean handleKey(int key) {
        if (key == 8192)
            return false;
        // Rebuilt on every key, since a buy or a move changes the list.
        listEquipment();
        int length = page == 0 ? ships().length : items.length;
        if (key == 4 || key == 32) {
            page = key == 4 ? 0 : 1;
            row = 0;
        } else if (key == 2 && row > 0) {
            row--;
        } else if (key == 64 && row < length - 1) {
            row++;
        } else if (key == 256 && row < length) {
            if (page == 0)
                buy(row);
            else if (items[row] != null)
                move(row);
            listEquipment();
            // The list may have shrunk: keep the row on it, 0 when it is empty.
            row = Math.min(row, Math.max(0, (page == 0 ? ships().length : items.length) - 1));
        }
        return true;
    }

    private void buy(int i) {
        Player old = GameState2.getPlayer(), ship = ships()[i];
        // Paid is the difference of worths: 5000 for a new ship against 3000 for the old costs
        // 2000; a cheaper ship gives a negative price and the difference back.
        int price = ship.getMaxMass() - old.getMaxMass();
        if (GameState2.getScore() < price)
            return;
        GameState2.addScore(-price);
        // The cargo moves first, so equipment that finds no slot below is added to it.
        ship.setFittedEquipmentChecked(old.getFittedEquipment());
        // An item keeps its slot index when the new ship has that many slots in its group;
        // otherwise it goes to the cargo.
        for (int group = 0; group < 4; group++) {
            Unit[] fitted = old.getEquipmentGroup(group);
            for (int j = 0; fitted != null && j < fitted.length; j++)
                if (fitted[j] != null && j < ship.getSlotCount(group))
                    ship.placeEquipment(fitted[j], j);
                else if (fitted[j] != null)
                    ship.addFittedEquipment(fitted[j]);
        }
        // Now the player's, the ship is worth what the start ship is; the old one is for sale.
        ship.updateMaxMassFromCatalog();
        // The old ship, at its own worth, takes the sold one's place in the dealer's list.
        ships()[i] = old.copy();
        ships()[i].updateMaxMassFromSelected();
        GameState2.setPlayer(ship);
        ((GameScreen) Game.screens[1]).getHud().open(ship.getType(), ship.getSlotLoad());
    }

    private void move(int i) {
        Player player = GameState2.getPlayer();
        Unit item = items[i];
        int kind = item.getKind();
        // Unfitting needs room for the item's amount in the cargo; slots[i] is the running slot
        // number.
        if (slots[i] >= 0 && player.fitsMass(item.getAmount())) {
            player.removeAt(item, slots[i]);
            player.addFittedEquipment(item);
        } else if (slots[i] < 0 && player.countFitted(kind) < player.getSlotCount(kind)) {
            Unit[] group = player.getEquipmentGroup(kind);
            // The first empty slot of the group.
            int free = 0;
            while (group[free] != null)
                free++;
            // A copy of one item goes in the slot, and the cargo stack loses one.
            player.placeEquipment(item.copy(), free);
            player.reduceFitted(item.getId(), 1);
        }
    }

    final void update(int keys, int dt) {
        Util.beginFrame();
        Player player = GameState2.getPlayer();
        if (page == 0) {
            BuildMenu.drawList(Game.strings.getString(63) + " >");
            Player[] ships = ships();
            // The figure shown is what the ship costs over the current one.
            for (int i = 0; i < ships.length; i++)
                BuildMenu.drawRow(i, row, Game.strings.getString(531 + ships[i].getType()),
                        Util.formatNumber(ships[i].getMaxMass() - player.getMaxMass()));
        } else {
            listEquipment();
            BuildMenu.drawList("< " + Game.strings.getString(531 + player.getType()));
            // Cargo rows show their count; fitted rows show nothing.
            for (int i = 0; i < items.length; i++)
                BuildMenu.drawRow(i, row, items[i] == null ? "-" : Game.strings.getString(568 + items[i].getId()),
                        slots[i] < 0 ? "x" + items[i].getAmount() : "");
        }
        BuildMenu.drawScore();
    }
}
