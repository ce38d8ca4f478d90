/**
 * One bag entry or worn piece. Types: 0-2 weapons, 3-4 helmets, 5-6 armour, 7 accessories, 8-11
 * usable (10 raises stats for good, 11 knocks out), 12 harmful, 13-16 gems, 17 key items.
 */
public class Item
{
  short id, hpBonus, mpBonus, strBonus, defBonus, agiBonus, intBonus, spdBonus, luckBonus;
  byte type, count, maxSockets, usedSockets, equipLevel, levelBonus, iconFrame;
  int price;
  Item[] sockets;

  /**
   * Takes every field from the row StageData.items[id]: type, price, icon frame, sockets, the
   * eight bonuses, equip level and level bonus.
   */
  public void setId(short id)
  {
    this.id = id;
    short[] row = StageData.items[id];
    type = (byte) row[0];
    price = row[1];
    iconFrame = (byte) row[2];
    maxSockets = (byte) row[3];
    hpBonus = row[4];
    mpBonus = row[5];
    strBonus = row[6];
    defBonus = row[7];
    agiBonus = row[8];
    intBonus = row[9];
    spdBonus = row[10];
    luckBonus = row[11];
    equipLevel = (byte) row[12];
    levelBonus = (byte) row[13];
    count = 1;
    usedSockets = 0;
    sockets = maxSockets > 0 ? new Item[maxSockets] : null;
  }
}
