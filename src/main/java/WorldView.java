/**
 * The map on screen: the point at its middle and the map itself.
 */
public class WorldView
{
  short focusX, focusY;
  GameMap map;
}
