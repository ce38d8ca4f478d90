/**
 * A map of 16-px cells, columns wide, with the objects standing on it.
 */
public class GameMap
{
  int columns;
  Tile[] tiles;
}
