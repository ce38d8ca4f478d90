public class BattleMath
{
  /**
   * An effect's strength: its value plus the caster's intellect.
   */
  public static int computeEffect(BattleUnit caster, short value)
  {
    return value + caster.intellect;
  }
}
