/*
 * Drives the main menu by key codes and checks its state and subState fields, where state 1 is the
 * menu itself and subState is the cursor or the open entry. Each test opens one entry, checks what
 * it shows or changes, and leaves it again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The main menu's entries, each from the menu and back to it.
 */
public class MainMenuTest extends GameTest
{
  /**
   * Runs before each test, so no test depends on where the previous one left the game.
   */
  @Before
  public void atTheMenu() throws Exception
  {
    if (game.mainMenu.state != 1) {
      toMenu();
    }
  }

  @Test
  public void menuNavigationWrapsBothWays()
  {
    // Key -4 steps the cursor forward and wraps, so this loop always reaches entry 0. From there,
    // -3 wraps back to the last of seven entries, 6, and -4 from 6 wraps to 0.
    while (game.mainMenu.subState != 0) {
      key(-4);
    }
    key(-3);
    assertEquals(6, game.mainMenu.subState);
    key(-4);
    assertEquals(0, game.mainMenu.subState);
    key(-4);
    key(-4);
    assertEquals(2, game.mainMenu.subState);
    key(-1);
    assertEquals("up and down do not move the menu", 2, game.mainMenu.subState);
  }

  @Test
  public void soundSettingsTurnTheMusicOffAndOn()
  {
    // Entry 3 opens the sound settings as state 5. Then -4 followed by -6 picks off, which closes
    // them with the cursor back on entry 3.
    choose(3);
    assertEquals(5, game.mainMenu.state);
    key(-4);
    key(-6);
    assertFalse(GameScreen.soundEnabled);
    assertEquals(1, game.mainMenu.state);
    assertEquals(3, game.mainMenu.subState);
    // Here -6 reopens the settings and -5 turns sound on, which restarts music track 0.
    key(-6);
    key(-5);
    assertTrue(GameScreen.soundEnabled);
    assertEquals(0, GameScreen.currentMusic);
    assertEquals(Player.STARTED, GameScreen.musicPlayers[0].getState());
    choose(3);
    key(-3);
    key(-6);
    assertNotEquals(Player.STARTED, GameScreen.musicPlayers[0].getState());
    choose(3);
    // -7 leaves without applying anything, so the off setting made above stays.
    key(-7);
    assertEquals("the right soft key leaves the settings unchanged", 1, game.mainMenu.state);
    assertFalse(GameScreen.soundEnabled);
  }

  @Test
  public void helpPagesTurnAndWrap()
  {
    choose(4);
    assertEquals(2, game.mainMenu.state);
    assertEquals(0, game.mainMenu.subState);
    // Help entry 0 runs to 80 glyphs: 8 lines of 10, 6 lines a page.
    assertEquals(2, game.mainMenu.pageCount);
    key(-2);
    assertEquals(1, game.mainMenu.pageIndex);
    assertEquals(6, GameScreen.lineOffsets[0]);
    key(-2);
    assertEquals(0, game.mainMenu.pageIndex);
    key(-1);
    assertEquals(1, game.mainMenu.pageIndex);
    // Changing entry with -3 wraps from 0 to the last help entry and restarts at page 0 with that
    // entry's own page count.
    key(-3);
    assertEquals(StageData.capacities[13] - 1, game.mainMenu.subState);
    assertEquals(1, game.mainMenu.pageCount);
    assertEquals(0, game.mainMenu.pageIndex);
    key(-4);
    key(-4);
    assertEquals(1, game.mainMenu.subState);
    render();
    // Leaving help puts the cursor back on entry 4, the entry that opened it.
    key(-7);
    assertEquals(1, game.mainMenu.state);
    assertEquals(4, game.mainMenu.subState);
  }

  @Test
  public void aboutShowsItsLinesAndReturns()
  {
    choose(5);
    assertEquals(4, game.mainMenu.state);
    // The panel's fill shows between the lines of text.
    assertEquals(0x2f67b7, pixel(render(), 120, 240));
    key(-5);
    assertEquals(1, game.mainMenu.state);
  }

  @Test
  public void moreGamesRequestsTheUrl() throws Exception
  {
    // The request appears only as a logged message, possibly after choose returns, so every
    // message is collected and polled for up to five seconds.
    final Vector said = new Vector();
    LoggerAppender appender = new LoggerAppender() {
      public void append(LoggingEvent event)
      {
        said.addElement(event.getMessage());
      }
    };
    Logger.addAppender(appender);
    choose(2);
    long end = System.currentTimeMillis() + 5000;
    while (said.toString().indexOf("http://") < 0 && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    // Removed so it stops collecting during later tests.
    Logger.removeAppender(appender);
    assertTrue(said.toString(), said.toString().indexOf("http://portal.example/gamecms/go/jpgd") >= 0);
    assertEquals(1, game.mainMenu.state);
  }

  @Test
  public void continueListsThreeSlotsAndRefusesAnEmptyOne() throws Exception
  {
    choose(1);
    assertEquals(3, game.mainMenu.state);
    assertArrayEquals(new byte[] { -1, -1, -1 }, GameScreen.slotStatus);
    // The first run leaves three one-byte records holding -1.
    RecordStore store = RecordStore.openRecordStore("SRMSN73", false);
    assertEquals(3, store.getNumRecords());
    assertArrayEquals(new byte[] { -1 }, store.getRecord(3));
    store.closeRecordStore();
    // The slot cursor wraps: -1 from 0 goes to 2, and -2 from 2 goes back to 0.
    key(-1);
    assertEquals(2, GameScreen.slotCursor);
    key(-2);
    assertEquals(0, GameScreen.slotCursor);
    // -6 on an empty slot leaves the slot list open instead of loading.
    key(-6);
    assertEquals("an empty slot is refused", 3, game.mainMenu.state);
    render();
    key(-7);
    assertEquals(1, game.mainMenu.state);
    assertEquals(1, game.mainMenu.subState);
  }
}
