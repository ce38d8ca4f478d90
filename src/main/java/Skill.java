/**
 * A skill: effects are {effect definition index, value} pairs.
 */
public class Skill
{
  byte effectCount;
  short[][] effects;
  short mpCost;
}
