import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The suite's MIDlet: the phone starts it, and it hands the screen and a thread to one engine.
 */
public class GameMIDlet extends MIDlet
{
  GameEngine engine;

  /**
   * Only the first start builds the engine; a resume after pauseApp goes on with the same game.
   */
  protected void startApp()
  {
    if (engine == null) {
      engine = new GameEngine(this);
      Display.getDisplay(this).setCurrent(engine);
      new Thread(engine).start();
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }
}
