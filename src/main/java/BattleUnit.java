/**
 * What every fighter has: side 0 is the player's party.
 */
public class BattleUnit
{
  byte side;
  boolean knockedOut;
  int hp, maxHp;
  short mp, maxMp, strength, defense, agility, intellect, speed, luck, spriteIndex, portraitRow;
}
