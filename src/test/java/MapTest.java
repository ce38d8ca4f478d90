/*
 * Plays the game from the main menu onto the map and checks the shared static state that results:
 * the roster, the camera, the event and slot data, and the bag. The save tests write records
 * through mapScreen.saveRecord and read them back through the continue screen or loadSlot. Record
 * n+1 of the store backs slot index n, and loadRecords is called before a save so the records
 * exist.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A new game, the map, its pause menu, and saving and loading a game.
 */
public class MapTest extends GameTest
{
  @Test
  public void newGameReadsTheRosterAndEntersTheMapAtTheStart() throws Exception
  {
    // After choose(0) starts a new game, the map reaches state 62 before the -5 key below brings
    // it to its free state 0.
    toMenuFromAnywhere();
    choose(0);
    waitFor(game.mapScreen, 62);
    PlayerUnit[] roster = GameScreen.roster;
    // From /bin/g.bin, with the class base and the default gear's bonuses on top.
    assertEquals(120, roster[0].hp);
    assertEquals(150, roster[0].maxHp);
    assertEquals(10 + 5, roster[0].strength);
    assertEquals(3, roster[2].tier);
    // With tier 3 the formula gives (110 + 60) / 2 = 85.
    assertEquals("(110 + 20 * tier) / 2", 85, roster[2].expNext);
    assertEquals(20, roster[0].expNext);
    assertEquals(1, roster[1].classIndex);
    assertEquals(4, roster[0].accessory.id);
    assertEquals(1, roster[0].accessoryLevel);
    assertEquals(1, GameScreen.rosterSize);
    assertTrue(roster[0].active);
    assertFalse(roster[1].active);
    assertEquals(StageData.capacities[0], MapScreen.worldView.focusX);
    assertEquals(StageData.capacities[1], MapScreen.worldView.focusY);
    // A tile index counts 16-pixel tiles at 15 to a row: 120/16 = 7 and 160/16 = 10, so 7 + 10 *
    // 15 = 157.
    assertEquals(120 / 16 + 160 / 16 * 15, roster[0].tileIndex);
    assertEquals(StageData.itemIds, game.mapScreen.activeEventIndexes);
    assertEquals(0, MapScreen.slots[0].slotId);
    // The slot holds the stage's own row array, not a copy.
    assertSame(StageData.eventData[1][1], MapScreen.slots[1].slotRows);
    key(-5);
    assertEquals(0, game.mapScreen.state);
    // The selected unit stands in the middle of the screen.
    assertEquals(0xffffff, pixel(render(), 120, 168));
  }

  @Test
  public void pauseMenuEntriesEachWork() throws Exception
  {
    freshGame();
    // -6 opens the pause menu as state -20, and -6 on its first entry resumes.
    key(-6);
    assertTrue(GameScreen.inPause);
    assertEquals(-20, game.mapScreen.state);
    key(-6);
    assertFalse("resume", GameScreen.inPause);
    assertEquals(0, game.mapScreen.state);

    // -7 also opens the pause menu, and two steps down reach the sound entry, state -23.
    key(-7);
    key(-2);
    key(-2);
    key(-6);
    assertEquals("sound", -23, game.mapScreen.state);
    render();
    // Choosing off returns to the pause menu with its cursor still on sound, so one more -2
    // reaches help.
    key(-2);
    key(-6);
    assertFalse(GameScreen.soundEnabled);
    assertEquals(-20, game.mapScreen.state);

    key(-2);
    key(-6);
    // Help from the pause menu reuses the main menu's help state 2, so its paging matches
    // MainMenuTest.
    assertEquals("help", -24, game.mapScreen.state);
    assertEquals(2, game.mainMenu.state);
    assertEquals(2, game.mainMenu.pageCount);
    render();
    key(-4);
    assertEquals(1, game.mainMenu.subState);
    key(-7);
    assertEquals(-20, game.mapScreen.state);
    // A second -7 leaves the pause menu for the map.
    key(-7);
    assertFalse(GameScreen.inPause);
    assertEquals(0, game.mapScreen.state);
    assertNull("leaving the menu frees its icons", GameScreen.iconImages[27]);

    // The added item lets the test check that going back to the main menu empties the bag.
    GameScreen.addItem((short) 5);
    key(-6);
    key(-2);
    key(-6);
    // -22 is the question asked before going back. -7 answers no and returns to the pause menu,
    // while the two -6 presses below reopen it and answer yes.
    assertEquals("main menu asks first", -22, game.mapScreen.state);
    render();
    key(-7);
    assertEquals(-20, game.mapScreen.state);
    key(-6);
    key(-6);
    waitFor(game.mainMenu, 1);
    assertFalse(GameScreen.inPause);
    assertTrue(GameScreen.bagItems.isEmpty());
    assertEquals(0, GameScreen.rosterSize);
    assertTrue(game.mapScreen.activeEventIndexes.isEmpty());
  }

  @Test
  public void continueLoadsASavedGameOntoTheMap() throws Exception
  {
    freshGame();
    synchronized (game) {
      PlayerUnit.gold = 321;
      GameScreen.addItem((short) 5);
      // A save screen lists the slots first, which makes the records on the first run.
      game.mapScreen.loadRecords();
      // Only slot index 1 gets a real save, so slot 0 stays empty (-1).
      assertTrue(game.mapScreen.saveRecord(1));
      // Slot 3 holds only a save's header, so it lists as saved but fails to load.
      RecordStore store = RecordStore.openRecordStore("SRMSN73", false);
      store.setRecord(3, new byte[13], 0, 13);
      store.closeRecordStore();
    }
    toMenuFromAnywhere();
    // Gold is reset on the way back to the menu, so the 321 checked later can only come from the
    // save.
    assertEquals(0, PlayerUnit.gold);
    choose(1);
    assertEquals(-1, GameScreen.slotStatus[0]);
    assertEquals(0, GameScreen.slotStatus[1]);
    assertEquals(0, GameScreen.slotStatus[2]);
    // -1 wraps the cursor to the header-only slot. Its load starts (state 12), fails, and returns
    // to the slot list, state 3.
    key(-1);
    key(-6);
    assertEquals(12, game.mainMenu.state);
    waitFor(game.mainMenu, 3);
    // From slot 2, two steps down wrap through 0 to slot 1, the full save.
    key(-2);
    key(-2);
    key(-6);
    assertEquals(12, game.mainMenu.state);
    waitFor(game.mapScreen, 0);
    assertEquals(321, PlayerUnit.gold);
    assertEquals(5, ((Item) GameScreen.bagItems.elementAt(0)).id);
    assertEquals(0xffffff, pixel(render(), 120, 168));
  }

  @Test
  public void aSaveThatCannotBeWrittenSaysSoAndClosesTheStore() throws Exception
  {
    freshGame();
    synchronized (game) {
      game.mapScreen.loadRecords();
      // Deleting the store leaves no record for the save to write into.
      RecordStore.deleteRecordStore("SRMSN73");
      // With no records made yet, slot 1's record is missing.
      assertFalse(game.mapScreen.saveRecord(0));
      // RecordStore.deleteRecordStore throws while the store is open, so this succeeds only if the
      // failed save closed the store it opened. loadRecords then rebuilds the records for later
      // tests.
      RecordStore.deleteRecordStore("SRMSN73");
      game.mapScreen.loadRecords();
    }
  }

  @Test
  public void saveAndLoadRoundTripEveryFieldGroup() throws Exception
  {
    freshGame();
    synchronized (game) {
      PlayerUnit unit = GameScreen.roster[0];
      GameScreen.addItem((short) 9);
      GameScreen.attachSocketItem(unit.weapon, 1, (Item) GameScreen.bagItems.elementAt(0));
      unit.exp = 55;
      unit.level = 3;
      unit.hp = 99;
      unit.mp = 7;
      unit.strength = 21;
      unit.accessoryPoints = 4;
      unit.skillSlots[1][1] = 2;
      unit.skillCount = 1;
      GameScreen.roster[2].active = true;
      GameScreen.addItem((short) 5);
      GameScreen.addItem((short) 5);
      GameScreen.addItem((short) 3);
      GameScreen.addItem((short) 9);
      // The armour is item 3, and the 9 after it is socketed into it. Each socketed 9 leaves the
      // bag, which is why three entries come back.
      Item armour = (Item) GameScreen.bagItems.elementAt(1);
      GameScreen.attachSocketItem(armour, 0, (Item) GameScreen.bagItems.elementAt(2));
      GameScreen.addItem((short) 10);
      PlayerUnit.gold = 777;
      GameScreen.playTime = 93775;
      StoryFlags.cleared[1] = false;
      StoryFlags.seen[3] = false;
      StoryFlags.counters[2][1] = 7;
      game.mapScreen.activateEvent(2);
      game.mapScreen.events[1].status = 4;
      MapScreen.slots[1].setData(StageData.eventData[2], (short) 2, (byte) 0);
      // After the load, the tile index is recomputed from the saved position: 80/16 = 5 and 35/16
      // = 2, so 5 + 2 * 15 = 35.
      MapScreen.worldView.map.tiles[0].tileX = 80;
      MapScreen.worldView.map.tiles[0].tileY = 35;
      game.mapScreen.loadRecords();
      assertTrue(game.mapScreen.saveRecord(2));

      // The run and the world are reset and each restored field is set to another value, so every
      // assertion below can pass only because of the load.
      game.mapScreen.resetRun();
      game.mapScreen.resetWorld();
      StoryFlags.cleared[1] = true;
      StoryFlags.seen[3] = true;
      StoryFlags.counters[2][1] = 0;
      MapScreen.slots[1] = new SlotData();
      game.mapScreen.enterMap(0, 0);
      assertTrue(game.mapScreen.loadSlot(2));

      unit = GameScreen.roster[0];
      assertEquals(55, unit.exp);
      assertEquals(3, unit.level);
      assertEquals(99, unit.hp);
      assertEquals(7, unit.mp);
      // maxHp is derived again on load rather than read from the save.
      assertEquals(150, unit.maxHp);
      assertEquals("the saved stat, not the one setEquipment derives", 21, unit.strength);
      assertEquals(2, unit.skillSlots[1][1]);
      assertEquals(1, unit.skillCount);
      assertTrue(GameScreen.roster[2].active);
      assertEquals(1, unit.weapon.usedSockets);
      assertEquals(9, unit.weapon.sockets[1].id);
      assertNull(unit.weapon.sockets[0]);
      assertEquals(5 + 3, unit.weapon.strBonus);
      assertEquals(4, unit.accessoryPoints);

      assertEquals(3, GameScreen.bagItems.size());
      assertEquals(2, ((Item) GameScreen.bagItems.elementAt(0)).count);
      armour = (Item) GameScreen.bagItems.elementAt(1);
      assertEquals(9, armour.sockets[0].id);
      assertEquals(4 + 1, armour.defBonus);
      assertEquals(10, ((Item) GameScreen.bagItems.elementAt(2)).id);

      assertEquals(777, PlayerUnit.gold);
      assertEquals(93775, GameScreen.playTime);
      assertEquals(1, GameScreen.rosterSize);
      assertFalse(StoryFlags.cleared[1]);
      assertFalse(StoryFlags.seen[3]);
      assertEquals(7, StoryFlags.counters[2][1]);
      assertEquals(3, game.mapScreen.activeEventIndexes.size());
      assertEquals(1, game.mapScreen.events[2].count);
      assertEquals(4, game.mapScreen.events[1].status);
      assertEquals(2, MapScreen.slots[1].slotId);
      assertArrayEquals(StageData.eventData[2][0], MapScreen.slots[1].slotRows);
      assertEquals(120, MapScreen.worldView.focusX);
      assertEquals(80, MapScreen.worldView.map.tiles[0].tileX);
      assertEquals(80 / 16 + 35 / 16 * 15, MapScreen.worldView.map.tiles[0].tileIndex);
      assertEquals(157, unit.tileIndex);

      // Re-listing the slots reads the new save's header into slotStatus, slotTimes and slotFlags.
      game.mapScreen.loadRecords();
      assertEquals(3, GameScreen.slotStatus[2]);
      assertEquals(93775, GameScreen.slotTimes[2]);
      assertEquals("the first active event of kind 0, variant 1", 0, GameScreen.slotFlags[2]);
    }
  }
}
