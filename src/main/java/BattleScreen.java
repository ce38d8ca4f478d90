/**
 * The last battle's result, set by whoever ends a battle.
 */
public class BattleScreen
{
  static RewardInfo[] lootArray;
}
