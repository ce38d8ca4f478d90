/*
 * Runs the map screen and its pause menu. The constructor builds one Event per eventInfo row, and
 * enterMap lays out the map's objects around a focus point and places the selected roster unit.
 * draw, handleKey and onTick choose their work from inPause first and state second: a key in state
 * 62 moves to state 0, state 63 moves to 0 on the next tick, and key -6 or -7 in state 0 opens the
 * pause menu. activateEvent and resetWorld share activeEventIndexes and each event's count, while
 * resetRun clears the run's bag, roster size, rank, play time and gold.
 */
import java.util.Vector;

/**
 * The map screen (screen kind 0): the new-game intro (state 62), the map (state 0, or 63 just
 * after a load) and, over it, the pause menu.
 */
public class MapScreen extends GameScreen
{
  static PlayerUnit focusCard;
  /**
   * One entry per capacities[11]; static, so every MapScreen shares the same slots.
   */
  static SlotData[] slots = new SlotData[StageData.capacities[11]];
  static WorldView worldView;
  static int menuMode, recordIndex, chosenEvent, listMode;
  /**
   * Sized by capacities[6], which must not exceed the rows of eventInfo and eventData, or the
   * constructor's lookups throw.
   */
  Event[] events;
  Vector activeEventIndexes = new Vector();
  Vector triggerRects = new Vector();
  /**
   * -1 stands for no pending index; resetState sets it and resetWorld puts -1 back.
   */
  int pendingIndex = -1;
  Record[] records;
  MapReader mapReader;
  int[] readyIndexesA = new int[0];
  int[] readyIndexesB = new int[0];

  public MapScreen()
  {
    screenKind = 0;
    events = new Event[StageData.capacities[6]];
    for (int i = 0; i < events.length; ++i) {
      events[i] = new Event();
      events[i].slot = (byte) StageData.eventInfo[i][0];
      events[i].level = (byte) StageData.eventInfo[i][1];
      events[i].kind = (byte) StageData.eventInfo[i][2];
      events[i].variant = (byte) StageData.eventInfo[i][3];
      events[i].data = StageData.eventData[i];
      // Entries always start as the rows of the event's first level, whatever its level field
      // says: event 1 has level 2 but starts on the single row {3, 1, 0, 0, 0}.
      events[i].entries = events[i].data[0];
    }
  }

  /**
   * Puts the focus at (x, y), builds the map's objects and stands the selected unit on the cell
   * under the focus.
   */
  public void enterMap(int x, int y)
  {
    worldView = new WorldView();
    worldView.focusX = (short) x;
    worldView.focusY = (short) y;
    worldView.map = new GameMap();
    worldView.map.columns = StageData.mapColumns;
    worldView.map.tiles = new Tile[StageData.mapObjects.length];
    for (int i = 0; i < worldView.map.tiles.length; ++i) {
      Tile tile = new Tile();
      tile.tileX = StageData.mapObjects[i][0];
      tile.tileY = StageData.mapObjects[i][1];
      // Row-major cell index from the pixel position: the object at (176, 96) on the 15-column map
      // is 176/16 + 96/16 * 15 = 11 + 90 = 101.
      tile.tileIndex = (short) (tile.tileX / 16 + tile.tileY / 16 * worldView.map.columns);
      worldView.map.tiles[i] = tile;
    }
    // The same formula applied to the focus, keeping the unit's facing: the start (120, 160) gives
    // 7 + 10 * 15 = 157.
    roster[selectedUnit].setPlacement((short) (x / 16 + y / 16 * worldView.map.columns), roster[selectedUnit].facing);
  }

  public void activateEvent(int id)
  {
    // Nothing stops a repeat, so activating an id twice lists it twice and raises its count to 2;
    // id must index events.
    activeEventIndexes.addElement(new Integer(id));
    events[id].count++;
  }

  public void resetState(int index)
  {
    pendingIndex = index;
  }

  public void resetRun()
  {
    // Only the run's totals and the bag are cleared; the units in the roster and the events are
    // left as they are.
    bagItems.removeAllElements();
    rosterSize = 0;
    rank = 0;
    playTime = 0;
    PlayerUnit.gold = 0;
  }

  public void resetWorld()
  {
    // Clears the event progress that activateEvent and resetState build up, without rebuilding the
    // Event objects.
    activeEventIndexes.removeAllElements();
    triggerRects.removeAllElements();
    pendingIndex = -1;
    for (int i = 0; i < events.length; ++i) {
      events[i].count = 0;
      events[i].timer = 0;
      events[i].status = 0;
    }
  }

  /**
   * The map as plain boxes: each object, and the selected unit on its cell, placed relative to the
   * focus at the middle of the screen.
   */
  public void drawSprites()
  {
    fillRectAligned(0x2f5f2f, 0, 0, 240, 320, 0);
    // Shifts the map so the focus lands on (120, 160), the middle of the 240x320 screen; with the
    // focus at (120, 160) the shift is 0 and the object at (32, 48) draws at (32, 48).
    int left = 120 - worldView.focusX;
    int top = 160 - worldView.focusY;
    for (int i = 0; i < worldView.map.tiles.length; ++i) {
      drawBox(true, 0x8f6f3f, left + worldView.map.tiles[i].tileX, top + worldView.map.tiles[i].tileY, 16, 16);
    }
    PlayerUnit unit = roster[selectedUnit];
    // The unit's pixel position is recovered from its cell: 157 gives column 157 % 15 = 7 and row
    // 157 / 15 = 10, so (112, 160) before the shift.
    drawBox(true, 0xffffff, left + unit.tileIndex % worldView.map.columns * 16, top + unit.tileIndex / worldView.map.columns * 16, 16, 16);
  }

  /**
   * The pause menu's sound entry (state -23): sound on or off, cursor menuMode.
   */
  public void handleMenuKeys(int key)
  {
    switch (key) {
    case -1:
    case -2:
      // Two entries only: 0 becomes 1 and 1 becomes 0.
      menuMode = (menuMode + 1) % 2;
      break;
    case -5:
    case -6:
      // menuMode is copied into the main menu's subState before its sound handler runs with key
      // -6.
      game.mainMenu.subState = (byte) menuMode;
      game.mainMenu.handleSoundKey(-6);
      break;
    case -7:
      state = -20;
      break;
    default:
      break;
    }
  }

  public void setGame(GameEngine game)
  {
    // game is static on GameScreen, so setting it through either screen sets it for both.
    GameScreen.game = game;
  }

  public void releaseImages()
  {
  }

  public void onStateChanged(byte fromState, byte toState)
  {
  }

  public void handleKey(int key)
  {
    // The pause menu takes every key while it is open, ahead of the intro and the map.
    if (inPause) {
      handlePauseKey(key);
    }
    else if (state == 62) {
      changeState(state, (byte) 0);
    }
    else if (state == 0 && (key == -6 || key == -7)) {
      setPause(true);
    }
  }

  public void handleKeyRelease(int key)
  {
  }

  public void draw()
  {
    if (inPause) {
      drawPauseMenu();
    }
    else if (state == 62) {
      drawIntro();
    }
    else {
      drawSprites();
    }
  }

  public void onTick()
  {
    if (!inPause) {
      // playTime counts ticks, 40 ms apart, and stops while the pause menu is open.
      ++playTime;
    }
    // State 63 lasts a single tick before the map proper (state 0).
    if (state == 63) {
      changeState(state, (byte) 0);
    }
  }
}
