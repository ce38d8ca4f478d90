/**
 * An object on the map: its position in pixels and the cell it stands on.
 */
public class Tile
{
  short tileX, tileY, tileIndex;
}
