/**
 * One line of a battle's loot; amount is the gold won.
 */
public class RewardInfo
{
  static int amount;
  short id, quantity;
}
