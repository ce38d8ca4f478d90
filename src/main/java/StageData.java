import java.util.Vector;

/**
 * The game's tables.
 */
public class StageData
{
  /**
   * [0], [1] start position on the map; [4] roster size; [5] party size; [6] events; [7] skill
   * rows per unit; [8], [9], [10] story flag sizes; [11] slots; [12] music tracks; [13] help
   * entries.
   */
  static int[] capacities = { 120, 160, 0, 0, 3, 3, 3, 2, 4, 4, 4, 2, 15, 3 };

  /**
   * Events active at a new game.
   */
  static Vector itemIds = new Vector();

  static Skill[] skills = new Skill[1];

  static EffectDef[] effectDefs = new EffectDef[1];

  /**
   * A row per class: hp, mp, str, def, agi, int, spd, luck.
   */
  static short[][] unitStats = {
    { 120, 30, 10, 8, 6, 5, 7, 4 },
    { 90, 60, 6, 5, 8, 12, 9, 6 },
    { 150, 10, 14, 12, 4, 2, 5, 3 },
  };

  /**
   * Column 2 is the track.
   */
  static byte[][] musicTable = { { 0, 0, 0 }, { 1, 0, 14 } };

  /**
   * A row per item id: type, price, icon frame, sockets, hp, mp, str, def, agi, int, spd, luck,
   * equip level, level bonus.
   */
  static short[][] items = {
    { 0, 120, 0, 2, 0, 0, 5, 0, 1, 0, 0, 0, 0, 0 },
    { 0, 90, 1, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0 },
    { 3, 60, 2, 0, 10, 0, 0, 2, 0, 0, 0, 0, 0, 0 },
    { 5, 150, 3, 1, 20, 0, 0, 4, 0, 0, 0, 0, 0, 0 },
    { 7, 200, 4, 0, 0, 5, 0, 0, 0, 0, 0, 2, 1, 2 },
    { 8, 20, 5, 0, 50, 10, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 10, 500, 6, 0, 5, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
    { 11, 30, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 12, 10, 8, 0, 30, 5, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 13, 300, 9, 0, 0, 0, 3, 1, 0, 0, 0, 0, 2, 1 },
    { 17, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
  };

  /**
   * A row per event: slot (-1 none), level, kind, variant.
   */
  static short[][] eventInfo = { { 0, 1, 0, 1 }, { 1, 2, 1, 0 }, { -1, 1, 2, 0 } };

  /**
   * Per event, per level, rows of 5.
   */
  static short[][][][] eventData = {
    { { { 1, 0, 0, 2, 5 }, { 2, 0, 0, 3, 5 } } },
    { { { 3, 1, 0, 0, 0 } }, { { 4, 1, 1, 0, 0 }, { 5, 1, 2, 0, 0 } } },
    { { { 6, 0, 0, 0, 0 } } },
  };

  /**
   * The map's width in 16-px cells and the pixel positions of the objects on it.
   */
  static int mapColumns = 15;
  static short[][] mapObjects = { { 32, 48 }, { 176, 96 }, { 64, 224 } };

  static {
    itemIds.addElement(new Integer(0));
    itemIds.addElement(new Integer(1));
    // The healing skill: one effect of kind 1 worth 30, for 8 mp.
    effectDefs[0] = new EffectDef();
    effectDefs[0].effectKind = 1;
    skills[0] = new Skill();
    skills[0].effectCount = 1;
    skills[0].effects = new short[][] { { 0, 30 } };
    skills[0].mpCost = 8;
  }
}
