import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas and the game loop: 25 ticks a second, each tick runs the current screen's onTick
 * and repaints it. Keys go to the current screen. Key handling and the tick hold the engine's lock,
 * so a key never lands in the middle of a state change.
 */
public class GameEngine extends Canvas implements Runnable
{
  static GameScreen currentScreen;
  GameMIDlet midlet;
  MainMenuScreen mainMenu;
  MapScreen mapScreen;
  StateManager stateManager;
  int tick;
  int frameCounter;
  boolean paused;
  boolean quitRequested;

  public GameEngine(GameMIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    GameScreen.panelImages = new Image[6];
    GameScreen.iconImages = new Image[29];
    GameScreen.smallImages = new Image[5];
    GameScreen.portraitImages = new Image[17];
    GameScreen.textRenderer = new TextRenderer();
    GameScreen.texts = readText("/bin/t.txt");
    mainMenu = new MainMenuScreen();
    mapScreen = new MapScreen();
    mainMenu.setGame(this);
    mapScreen.setGame(this);
    mainMenu.loadImages(GameScreen.panelImages, new int[] { 0, 1, 2, 3, 4, 5 }, "p");
    stateManager = new StateManager();
    currentScreen = mainMenu;
    mainMenu.changeState(mainMenu.state, (byte) 8);
  }

  /**
   * One entry a line, UTF-8; a line holding only # starts the next group. Each entry becomes its
   * character codes, the glyph codes TextRenderer draws.
   */
  private static short[][][] readText(String path)
  {
    Vector groups = new Vector();
    Vector group = new Vector();
    try {
      InputStreamReader in = new InputStreamReader(GameEngine.class.getResourceAsStream(path), "UTF-8");
      StringBuffer line = new StringBuffer();
      for (int c = in.read(); ; c = in.read()) {
        if (c == '\r') {
          continue;
        }
        if (c != '\n' && c != -1) {
          line.append((char) c);
          continue;
        }
        if (line.toString().equals("#")) {
          groups.addElement(group);
          group = new Vector();
        }
        else if (c != -1 || line.length() > 0) {
          short[] entry = new short[line.length()];
          for (int i = 0; i < entry.length; ++i) {
            entry[i] = (short) line.charAt(i);
          }
          group.addElement(entry);
        }
        line.setLength(0);
        if (c == -1) {
          break;
        }
      }
      in.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    groups.addElement(group);
    short[][][] text = new short[groups.size()][][];
    for (int i = 0; i < text.length; ++i) {
      group = (Vector) groups.elementAt(i);
      text[i] = new short[group.size()][];
      group.copyInto(text[i]);
    }
    return text;
  }

  public void run()
  {
    while (!quitRequested) {
      long start = System.currentTimeMillis();
      synchronized (this) {
        if (!paused) {
          currentScreen.onTick();
          frameCounter++;
        }
      }
      repaint();
      serviceRepaints();
      long wait = 40 - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(wait > 0 ? wait : 1);
      }
      catch (InterruptedException e) {
      }
    }
    midlet.notifyDestroyed();
  }

  protected synchronized void paint(Graphics g)
  {
    GameScreen.graphics = g;
    currentScreen.draw();
  }

  protected synchronized void keyPressed(int keyCode)
  {
    currentScreen.handleKey(keyCode);
  }

  protected synchronized void keyReleased(int keyCode)
  {
    currentScreen.handleKeyRelease(keyCode);
  }

  protected void hideNotify()
  {
    paused = true;
  }

  protected void showNotify()
  {
    paused = false;
  }

  /**
   * Draws lines from firstLine on, lineHeight apart from y while above bottom. With HCENTER in
   * anchor, x is an offset from the middle of the 240-px screen.
   */
  public void showMessage(String[] lines, int firstLine, int color, int lineHeight, int x, int y, int bottom, int anchor)
  {
    boolean centred = (anchor & Graphics.HCENTER) != 0;
    for (int i = firstLine; i < lines.length && y + (i - firstLine) * lineHeight < bottom; ++i) {
      GameScreen.drawText(lines[i], color, Font.getDefaultFont(), centred ? 120 + x : x, y + (i - firstLine) * lineHeight, centred ? anchor : 0);
    }
  }
}
