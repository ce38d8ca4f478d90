import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The boot screens, then the way out of the game: the exit entry ends it, so it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest extends GameTest
{
  @Test
  public void a_startUpScreensLeadToTheMainMenuWithMusic() throws Exception
  {
    waitFor(game.mainMenu, -6);
    waitFor(game.mainMenu, 6);
    key(-6);
    assertTrue(GameScreen.soundEnabled);
    assertEquals(-7, game.mainMenu.state);
    waitFor(game.mainMenu, 7);
    assertEquals(0, GameScreen.currentMusic);
    assertEquals(Player.STARTED, GameScreen.musicPlayers[0].getState());
    key(-3);
    assertEquals(1, game.mainMenu.state);
    // The menu bar image sits at (38, 266) over the 240x320 background.
    assertEquals(pixel(Image.createImage("/sm/1.png"), 0, 0), pixel(render(), 39, 267));
  }

  @Test
  public void b_exitAsksFirstThenTheQuitScreenEndsTheGame() throws Exception
  {
    choose(6);
    assertEquals(14, game.mainMenu.state);
    key(-6);
    assertEquals(1, game.mainMenu.state);
    choose(6);
    key(-7);
    assertEquals(-8, game.mainMenu.state);
    key(-7);
    assertTrue(game.quitRequested);
    Thread.sleep(200);
    int frames = game.frameCounter;
    Thread.sleep(300);
    assertEquals("the loop has stopped", frames, game.frameCounter);
  }
}
