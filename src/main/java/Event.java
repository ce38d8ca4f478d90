/**
 * A map event, built from StageData. data holds its rows for each level.
 */
public class Event
{
  int timer, count;
  byte slot, level, kind, variant, status;
  short[][][] data;
  short[][] entries;
}
