/*
 * Models a ship's fit and load. Slotted equipment sits in one array laid out group by group for
 * four slot groups. A separate fitted array holds units whose amounts add up to equipmentMass.
 * Most changes to either array end in recalculate, which rebuilds the shield, repair, cloak,
 * sensor and mass figures from scratch, so those fields hold only after it runs. Free mass is base
 * mass plus the percentage bonus minus equipmentMass. Setting the fitted array raises
 * GameState2.bonusJ to that free mass when it is larger.
 */
package unnamed;

public final class Player {
   private int type;
   private int hullPoints;
   private int totalMass;
   private int baseMass;
   private int equipmentMass;
   private int maxMass;
   private int[] slotCounts; 
   private float massFactor;
   private int shieldPoints;
   private int repairPoints;
   private int shieldRegen;
   private int massBonus;
   private int cloakStrength;
   private int cloakPower;
   private int cloakMax;
   private int sensorRange;
   private int specialPower;
   private int repairRate;
   private boolean hasCloak;
   private boolean hasJammer;
   private boolean hasRepair;
   private int slotLoad;
   private Unit[] equipment;
   private Unit[] fittedEquipment;
   public static final short priceTable[] =      {
        622, 1338, 1066, 783, 1181, 912, 939, 1471, 1199, 1192, 763, 1633, 1103, 
        2000, 2000, 2000, 1802, 
        1930, 1590, 1205, 1024, 1623, 1266, 1038, 1370, 1370, 1110, 1276, 1722, 
        1553, 975, 1175, 627, 1185, 916, 767, 1738
   };
   public static final short weightTable[] =
   {
        24, -51, -37, 78, -197, 8, -14, 37, -104, 121, 
        -100, -381, -132, 0, 0, 0, -520, -137, -206, 0, 
        -182, -347, 2, -61, -116, -254, -316, -40, -182, -372, 
        -68, -160, -142, 131, -102, -72, -402
    };

   public Player(int type, int hullPoints, int baseMass, int maxMass, int slots0, int slots1, int slots2, int slots3, float massFactorPercent) {
      this.type = type;
      this.hullPoints = hullPoints;
      this.baseMass = baseMass;
      this.equipmentMass = 0;
      this.maxMass = maxMass;
      this.totalMass = this.maxMass;
      this.slotCounts = new int[4];
      this.slotCounts[0] = slots0;
      this.slotCounts[1] = slots1;
      this.slotCounts[2] = slots2;
      this.slotCounts[3] = slots3;
      // The factor arrives as a percent, so 125 is stored as 1.25, and copy multiplies it back.
      this.massFactor = massFactorPercent / 100.0F;
      // One slot per counted place: counts 2, 3, 0, 1 give six empty slots.
      this.equipment = new Unit[slots0 + slots1 + slots2 + slots3];
      this.fittedEquipment = null;
      this.slotLoad = 0;
      this.recalculate();
   }

   public final void setSlotLoad(int load) {
      // Only stored and returned by getSlotLoad; nothing else in this class reads it.
      this.slotLoad = load;
   }

   public final int getSlotLoad() {
      return this.slotLoad;
   }

   public final int getType() { // Gibt den Schiffstyp zurück.
      return this.type;
   }

   public final int getMaxMass() {
      // Type 10 gets a fixed 50000 while Settings.isTopTrader holds; otherwise the stored maxMass.
      return this.type == 10 && Settings.isTopTrader()?50000:this.maxMass;
   }

   public final float getMassFactor() {
      return this.massFactor;
   }

   public final int getHullPoints() {
      return this.hullPoints;
   }

   public final int getTotalHullPoints() {
      // Shield and repair points from recalculate add to the hull, e.g. 100 + 40 + 20 = 160.
      return this.hullPoints + this.shieldPoints + this.repairPoints;
   }

   public final int getRepairPoints() {
      return this.repairPoints;
   }

   public final int getRawHullPoints() {
      return this.hullPoints;
   }

   public final int getShieldPoints() {
      return this.shieldPoints;
   }

   public final int getShieldRegen() {
      return this.shieldRegen;
   }

   public final int getCloakStrength() {
      return this.cloakStrength;
   }

   public final int getCloakMax() {
      return this.cloakMax;
   }

   public final int getCloakPower() {
      return this.cloakPower;
   }

   public final int getSensorRange() {
      return this.sensorRange;
   }

   public final boolean isCloaking() {
      return this.cloakStrength > 0;
   }

   public final boolean hasJammer() {
      return this.hasJammer;
   }

   public final boolean hasRepair() {
      return this.hasRepair;
   }

   public final boolean hasCloak() {
      return this.hasCloak;
   }

   public final int getRepairRate() {
      return this.repairRate;
   }

   public final int getBaseMass() {
      return this.baseMass;
   }

   public final int getTotalBaseMass() {
      return this.baseMass + this.massBonus;
   }

   public final int getEquipmentMass() {
      return this.equipmentMass;
   }

   public final int getFreeMass() {
      // Base 100, a bonus of 20 and 30 fitted give 90 free.
      return this.getTotalBaseMass() - this.equipmentMass;
   }

   /** ShopScreen's name for getFreeMass: a passenger job (type 11) takes at most this many. */
   public final int getMaxCount() {
      return this.getFreeMass();
   }

   public final int countOccupiedSlots() { // Zählt die Slotgruppen mit mindestens einem Slot.
      int occupiedSlots = 0;

      for(int i = 0; i < this.slotCounts.length; ++i) {
         if(this.slotCounts[i] > 0) {
            ++occupiedSlots;
         }
      }

      return occupiedSlots;
   }

   public final Unit[] getEquipment() {
      return this.equipment;
   }

   public final Unit[] getFittedEquipment() {
      return this.fittedEquipment;
   }

   public final void setFittedEquipment(Unit[] equipmentUnits) {
      // Unlike setFittedEquipmentChecked, this needs a non-null array with no null entries, since
      // each entry's amount is read.
      this.fittedEquipment = equipmentUnits;
      this.equipmentMass = 0;

      for(int i = 0; i < this.fittedEquipment.length; ++i) {
         this.equipmentMass += this.fittedEquipment[i].getAmount();
      }

      this.recalculate();
      // Here bonusJ can only grow: it takes the new free mass when that is larger.
      if(GameState2.bonusJ < this.getFreeMass()) {
         GameState2.bonusJ = this.getFreeMass();
      }

   }

   public final Unit getEquipmentByKind(int equipmentKind) {
      for(int i = 0; i < this.equipment.length; ++i) {
         // Matches on getIndex, the same key recalculate switches on, while hasEquipmentId matches
         // getId and countFitted matches getKind.
         if(this.equipment[i] != null && this.equipment[i].getIndex() == equipmentKind) {
            return this.equipment[i];
         }
      }

      return null;
   }

   public final boolean hasEquipmentId(int type) {
      if(this.equipment == null) {
         return false;
      } else {
         for(int i = 0; i < this.equipment.length; ++i) {
            if(this.equipment[i] != null && this.equipment[i].getId() == type) {
               return true;
            }
         }

         return false;
      }
   }

   public final boolean hasFittedType() {
      if(this.fittedEquipment == null) {
         return false;
      } else {
         for(int i = 0; i < this.fittedEquipment.length; ++i) {
            // Compares each fitted unit's kind with this ship's type.
            if(this.fittedEquipment[i] != null && this.fittedEquipment[i].getKind() == this.type) {
               return true;
            }
         }

         return false;
      }
   }

   public final void reduceFittedBy(Unit equipment) {
      this.reduceFitted(equipment.getId(), equipment.getAmount());
   }

   public final void clearFitted() {
      // Unlike the setters, this leaves equipmentMass and the derived stats as they were until the
      // next recalculate.
      this.fittedEquipment = null;
   }

   /** Empties every slot of the ship; the cargo stays. */
   public final void clearSlots() {
      // The new array keeps the old length, so group offsets stay valid.
      this.equipment = new Unit[this.equipment.length];
      this.recalculate();
   }

   public final boolean removeDefaultEquipment(int centerX) {
      // The amount is large enough that any stack of id 131 up to 9999999 reaches zero or below
      // and counts as depleted.
      return this.reduceFitted(131, 9999999);
   }

   public final boolean reduceFitted(int itemId, int amount) {
      if(this.fittedEquipment == null) {
         return false;
      } else {
         boolean depleted = false;

         // Only the first entry with the id is reduced; if it ends at zero or below, the array
         // goes through Unit.extract before the mass is recounted.
         for(int i = 0; i < this.fittedEquipment.length; ++i) {
            if(this.fittedEquipment[i].getId() == itemId) {
               this.fittedEquipment[i].addAmount(-amount);
               if(this.fittedEquipment[i].getAmount() <= 0) {
                  depleted = true;
               }
               break;
            }
         }

         if(depleted) {
            this.setFittedEquipmentChecked(Unit.extract(this.fittedEquipment, true));
         } else {
            this.setFittedEquipmentChecked(this.fittedEquipment);
         }

         return depleted;
      }
   }

   public final void setFittedEquipmentChecked(Unit[] fittedUnits) {
      this.fittedEquipment = fittedUnits;
      this.equipmentMass = 0;
      if(this.fittedEquipment != null) {
         for(int i = 0; i < this.fittedEquipment.length; ++i) {
            this.equipmentMass += this.fittedEquipment[i].getAmount();
         }
      }

      this.recalculate();
      if(GameState2.bonusJ < this.getFreeMass()) {
         GameState2.bonusJ = this.getFreeMass();
      }

   }

   public final boolean fitsMass(int additionalMass) {
      boolean fits = false;
      // The limit counts the bonus: 30 fitted, base 100 and bonus 20 accept up to 90 more, since
      // 30 + 90 = 120.
      if(this.equipmentMass + additionalMass <= this.baseMass + this.massBonus) {
         fits = true;
      }

      return fits;
   }

   public final void addFittedEquipment(Unit equipment) {
      Unit[] added = new Unit[]{equipment};
      this.setFittedEquipmentChecked(Unit.mergeInto(this.fittedEquipment, added));
   }

   public final Unit[] getEquipmentGroup(int group) {
      // Null for a group past the fourth or for one with no slots.
      if(group < this.slotCounts.length && this.slotCounts[group] != 0) {
         Unit[] groupItems = new Unit[this.slotCounts[group]];
         int offset = 0;

         int i;
         // The group starts after all earlier groups: counts 2, 3, 0, 1 put group 1 at slots 2 to
         // 4 and group 3 at slot 5.
         for(i = 0; i < group; ++i) {
            offset += this.slotCounts[i];
         }

         for(i = 0; i < offset + this.slotCounts[group]; ++i) {
            if(i >= offset) {
               if(i - offset < groupItems.length) {
                  groupItems[i - offset] = this.equipment[i];
               } else {
                  System.err.println("Ship.getEquipment() failed");
               }
            }
         }

         return groupItems;
      } else {
         return null;
      }
   }

   public final void placeEquipment(Unit item, int slot) {
      int slotIndex = slot;

      // The slot is relative to the item's group, taken from getKind. Kind 2, slot 1 with counts 2
      // and 3 before it lands at index 6. A result past the array end is reported and nothing
      // changes.
      for(int i = 0; i < item.getKind(); ++i) {
         slotIndex += this.slotCounts[i];
      }

      if(slotIndex < this.equipment.length) {
         this.equipment[slotIndex] = item;
         this.recalculate();
      } else {
         System.out.println("Ship.setEquipment() Array Index out of bounds");
      }

   }

   private void recalculate() {
      this.hasCloak = false;
      this.hasJammer = false;
      this.hasRepair = false;
      this.shieldPoints = 0;
      this.shieldRegen = 0;
      // massBonus collects percentages during the loop and becomes mass after it, e.g. 15 percent
      // of base 200 gives 30.
      this.massBonus = 0;
      this.cloakPower = 0;
      this.cloakStrength = 0;
      this.cloakMax = 0;
      this.sensorRange = 0;
      this.repairPoints = 0;
      this.repairRate = 0;
      this.specialPower = 0;
      // Each pass starts from maxMass and zeroed stats, so removed equipment leaves nothing
      // behind.
      this.totalMass = this.maxMass;

      for(int i = 0; i < this.equipment.length; ++i) {
         if(this.equipment[i] != null) {
            // Dispatch on getIndex: indexes 0 to 3 and 8 add to the repair rate, and 12 and 20 add
            // up across units. Indexes 9, 10, 14 and 16 overwrite, so the last such unit in slot
            // order wins.
            switch(this.equipment[i].getIndex()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
               this.repairRate += this.equipment[i].lookup(9);
               break;
            case 9:
               this.shieldPoints = this.equipment[i].lookup(16);
               this.shieldRegen = this.equipment[i].lookup(17);
               break;
            case 10:
               this.repairPoints = this.equipment[i].lookup(18);
               break;
            case 12:
               this.massBonus += this.equipment[i].lookup(20);
               break;
            case 14:
               this.cloakStrength = this.equipment[i].lookup(23);
               this.cloakMax = this.equipment[i].lookup(25);
               this.cloakPower = this.equipment[i].lookup(24);
               break;
            case 15:
               this.hasCloak = true;
               break;
            case 16:
               this.sensorRange = this.equipment[i].lookup(26);
               break;
            case 18:
               this.hasJammer = true;
               break;
            case 20:
               this.specialPower += this.equipment[i].lookup(32);
               break;
            case 21:
               this.hasRepair = true;
            }

            this.totalMass += this.equipment[i].getTotal();
         }
      }

      // The collected mass bonus is a percentage of the base mass.
      this.massBonus = (int)((float)this.baseMass * (float)this.massBonus / 100.0F);
      // Total mass is maxMass plus the totals of every slotted and every fitted unit.
      int mass = this.totalMass;
      int fittedTotal = 0;
      if(this.fittedEquipment != null) {
         for(int j = 0; j < this.fittedEquipment.length; ++j) {
            if(this.fittedEquipment[j] != null) {
               fittedTotal += this.fittedEquipment[j].getTotal();
            }
         }
      }

      this.totalMass = mass + fittedTotal;
   }

   public final int getSpecialPowerValue() {
      return this.specialPower;
   }

   public final void removeAt(Unit item, int index) {
      for(int i = 0; i < this.equipment.length; ++i) {
         // Clears the slot only if the given index holds a unit with the same id; recalculate runs
         // whether or not anything was removed.
         if(this.equipment[i] != null && this.equipment[i].sameId(item) && i == index) {
            this.equipment[i] = null;
            break;
         }
      }

      this.recalculate();
   }

   public final void removeFirstMatch(Unit item) {
      for(int i = 0; i < this.equipment.length; ++i) {
         // Removes the first same-id unit in array order, so earlier groups are emptied first.
         if(this.equipment[i] != null && this.equipment[i].sameId(item)) {
            this.equipment[i] = null;
            break;
         }
      }

      this.recalculate();
   }

   public final int getSlotCount(int slotI) {
      return this.slotCounts[slotI];
   }

   public final int countFitted(int itemKind) {
      int count = 0;

      for(int i = 0; i < this.equipment.length; ++i) {
         if(this.equipment[i] != null && this.equipment[i].getKind() == itemKind) {
            ++count;
         }
      }

      return count;
   }

   public final Player copy() {
      // The new ship has the same figures but empty slots and no fitted units; the factor is
      // turned back into a percent for the constructor.
      return new Player(this.type, this.hullPoints, this.baseMass, this.maxMass, this.slotCounts[0], this.slotCounts[1], this.slotCounts[2], this.slotCounts[3], this.massFactor * 100.0F);
   }

   public final void updateMaxMassFromCatalog() {
      // Neither maxMass update runs recalculate, so totalMass keeps the old maxMass until the next
      // change; a template maximum of 1000 becomes 800 here.
      this.maxMass = ((int)((float)ItemCatalog.getTemplates()[this.type].getMaxMass() / 1.25F));
   }

   public final void updateMaxMassFromSelected() {
      if(GameState2.getSelectedUnit() != null) {
         // The selected unit's count is taken as a percent off the template maximum, so 1000 with
         // count 25 gives 750; without a selected unit nothing changes.
         this.maxMass = ItemCatalog.getTemplates()[this.type].getMaxMass() - (int)((float)GameState2.getSelectedUnit().getCount() / 100.0F * (float)ItemCatalog.getTemplates()[this.type].getMaxMass());
      }

   }

   public final void setEquipment(Unit[] equip) {
      this.equipment = equip;
      this.recalculate();
   }

   public final void removeEquipment(Unit equip) {
      // Same as removeFirstMatch, but tolerates a missing slot array.
      if(this.equipment == null) {
         return;
      } else {
         for(int i = 0; i < this.equipment.length; ++i) {
            if(this.equipment[i] != null && this.equipment[i].sameId(equip)) {
               this.equipment[i] = null;
               break;
            }
         }
         this.recalculate();
      }
   }
}
