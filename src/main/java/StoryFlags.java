/**
 * The story's progress, saved with the game.
 */
public class StoryFlags
{
  static boolean[] cleared = new boolean[StageData.capacities[8]];
  static boolean[] seen = new boolean[StageData.capacities[9]];
  static short[][] counters = new short[StageData.capacities[10]][2];
}
