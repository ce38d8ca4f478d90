/**
 * What an event leaves in a slot: its id and the rows (5 shorts each) of one of its levels.
 */
public class SlotData
{
  int slotId;
  short[][] slotRows = new short[0][];

  public void setData(short[][][] data, short id, byte level)
  {
    slotId = id;
    slotRows = data[level];
  }
}
