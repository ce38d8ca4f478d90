/**
 * What an effect does: kind 1 heals.
 */
public class EffectDef
{
  byte effectKind;
}
