/**
 * Hands the game from one screen to another. releaseImages() is not called on the screen left
 * behind: the main menu's releaseImages frees images that the way back to it still draws.
 */
public class StateManager
{
  public void requestState(GameScreen from, GameScreen to, byte state)
  {
    GameEngine.currentScreen = to;
    to.changeState(to.state, state);
  }
}
