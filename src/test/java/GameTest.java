import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the game as the emulator does, once for each test class, and drives it by key codes.
 */
abstract class GameTest
{
  static GameEngine game;

  @BeforeClass
  public static void boot() throws Exception
  {
    new Thread(new Runnable() {
      public void run()
      {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
      }
    }).start();
    long end = System.currentTimeMillis() + 20000;
    while (GameScreen.game == null || GameScreen.game.frameCounter == 0) {
      assertTrue("the game did not start", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
    game = GameScreen.game;
  }

  static void key(int code)
  {
    game.keyPressed(code);
  }

  static void waitFor(GameScreen screen, int state) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 15000;
    while (GameEngine.currentScreen != screen || screen.state != state) {
      assertTrue("state " + state + " never came, at " + GameEngine.currentScreen.state, System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  /** From boot to the main menu, sound off. */
  static void toMenu() throws InterruptedException
  {
    waitFor(game.mainMenu, 6);
    key(-7);
    waitFor(game.mainMenu, 7);
    key(-5);
    waitFor(game.mainMenu, 1);
  }

  /** Main menu entry 0, then the map's intro. */
  static void newGame() throws InterruptedException
  {
    toMenu();
    key(-6);
    waitFor(game.mapScreen, 62);
  }

  /** Moves the main menu's cursor right to entry, then picks it with the left soft key. */
  static void choose(int entry)
  {
    while (game.mainMenu.subState != entry) {
      key(-4);
    }
    key(-6);
  }

  /** Back to the main menu from wherever the game is: the map leaves through the pause menu. */
  static void toMenuFromAnywhere() throws InterruptedException
  {
    if (GameEngine.currentScreen == game.mapScreen) {
      if (game.mapScreen.state == 62) {
        key(-5);
      }
      waitFor(game.mapScreen, 0);
      key(-6);
      key(-2);
      key(-6);
      key(-6);
    }
    else if (game.mainMenu.state != 1) {
      toMenu();
    }
    waitFor(game.mainMenu, 1);
  }

  /** A new game, past its intro, on the map. */
  static void freshGame() throws InterruptedException
  {
    toMenuFromAnywhere();
    choose(0);
    waitFor(game.mapScreen, 62);
    key(-5);
    waitFor(game.mapScreen, 0);
  }

  /** The current screen drawn into a 240x320 image. */
  static Image render()
  {
    Image image = Image.createImage(240, 320);
    synchronized (game) {
      GameScreen.graphics = image.getGraphics();
      GameEngine.currentScreen.draw();
    }
    return image;
  }

  static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }
}
