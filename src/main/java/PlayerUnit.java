import javax.microedition.lcdui.Image;

/**
 * A member of the roster, with its class, gear, skills and place on the map.
 */
public class PlayerUnit extends BattleUnit
{
  static int gold;
  static byte formation;
  short classIndex, statA, statB, statC, statD, statE, tileIndex;
  short weaponId, helmetId, armorId, accessoryId;
  short weaponItemId, helmetItemId, armorItemId, accessoryItemId;
  short curSp, maxSp, atkBonus, defBonus;
  byte level, tier, facing, skillCount, weaponSlot, helmetSlot, armorSlot, accessorySlot, accessoryLevel, accessoryPoints, kind;
  int exp, expNext, totalXp;
  boolean active, placed, unlocked;
  short[][] skillSlots;
  Item weapon, helmet, armor, accessory;
  Image faceImage;

  /**
   * Wears the four items: each stat is the class base from unitStats columns 2 to 7 plus the
   * items' bonuses, and maxHp and maxMp gain the items' hp and mp.
   */
  public void setEquipment(Item weapon, Item helmet, Item armor, Item accessory)
  {
    this.weapon = weapon;
    this.helmet = helmet;
    this.armor = armor;
    this.accessory = accessory;
    short[] base = StageData.unitStats[classIndex];
    strength = base[2];
    defense = base[3];
    agility = base[4];
    intellect = base[5];
    speed = base[6];
    luck = base[7];
    Item[] worn = { weapon, helmet, armor, accessory };
    for (int i = 0; i < worn.length; ++i) {
      maxHp += worn[i].hpBonus;
      maxMp += worn[i].mpBonus;
      strength += worn[i].strBonus;
      defense += worn[i].defBonus;
      agility += worn[i].agiBonus;
      intellect += worn[i].intBonus;
      speed += worn[i].spdBonus;
      luck += worn[i].luckBonus;
    }
    accessoryLevel = accessory.equipLevel;
    accessoryPoints = accessory.levelBonus;
    recalcStats();
  }

  /**
   * The five summary stats the save keeps.
   */
  public void recalcStats()
  {
    statA = (short) maxHp;
    statB = strength;
    statC = defense;
    statD = speed;
    statE = luck;
  }

  public void setPlacement(short tileIndex, byte facing)
  {
    this.tileIndex = tileIndex;
    this.facing = facing;
  }
}
