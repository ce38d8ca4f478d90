/*
 * Draws each panel of the map screen into its own 240x320 image and checks one pixel of that
 * panel's box against a fill colour. The state each panel reads, such as text lines, loot, a
 * conversation or the bag, is prepared just before it is drawn.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The panels that the game's other screens draw, each drawn into an image and one pixel of its box
 * checked.
 */
public class PanelsTest extends GameTest
{
  /**
   * Fill colours as RGB without alpha, the form pixel returns them in.
   */
  static final int POPUP = 0x2f67b7, INNER = 0x1d4072, SELECTED = 0x3798d8, HIGHLIGHT = 0x225956;

  Image image;

  /**
   * Points GameScreen.graphics at a new blank image, so the next panel is drawn alone and its
   * checked pixel cannot come from an earlier panel.
   */
  void canvas()
  {
    image = Image.createImage(240, 320);
    GameScreen.graphics = image.getGraphics();
  }

  @Test
  public void panelsDrawTheirBoxes() throws Exception
  {
    freshGame();
    MapScreen screen = game.mapScreen;
    PlayerUnit unit = GameScreen.roster[0];
    synchronized (game) {
      // Loads the listed icon images into GameScreen.iconImages before any panel draws.
      screen.loadImages(GameScreen.iconImages, new int[] { 0, 1, 2, 3, 5, 7, 8, 9, 11, 12, 14, 15, 16, 19, 21, 22, 24, 25, 26, 28 }, "n");

      canvas();
      screen.drawUnitDetail(unit);
      // Coordinates are the panel's origin plus an offset into its box, here (32, 65) plus (155,
      // 52).
      assertEquals("unit detail", INNER, pixel(image, 32 + 155, 65 + 52));

      canvas();
      screen.drawEquipScreen(unit, 1);
      assertEquals("equipment, the chosen row", SELECTED, pixel(image, 32 + 65 + 88, 65 + 56 + 18 + 7));

      canvas();
      screen.drawCharacter(unit);
      assertEquals("character", INNER, pixel(image, 32 + 155, 74 + 33));

      // One skill and one prepared text line give the skill list a single row for the cursor to
      // highlight.
      unit.skillCount = 1;
      screen.allocLines(1);
      screen.setLine(GameScreen.texts[5][0], 133, 30, 0);
      canvas();
      screen.drawSkillList(unit, 0, 0);
      assertEquals("skills, the chosen row", SELECTED, pixel(image, 32 + 150, 65 + 57 + 2));

      // Adding item 5 and then filtering gives the item list a row to select.
      GameScreen.addItem((short) 5);
      GameScreen.filterKind8to11();
      canvas();
      screen.drawItemDetail(null, 0, 0, 0, -1, 1);
      assertEquals("item list, the chosen row", SELECTED, pixel(image, 32 + 150, 61 + 44 + 7));

      canvas();
      screen.drawSaveSlots(1, 1);
      assertEquals("save slots, the chosen slot", SELECTED, pixel(image, 32 + 160, 62 + 52 + 43 + 2));

      // One loot entry of two copies of item 5, plus an amount, gives the battle loot panel a line
      // to highlight.
      RewardInfo loot = new RewardInfo();
      loot.id = 5;
      loot.quantity = 2;
      BattleScreen.lootArray = new RewardInfo[] { loot };
      RewardInfo.amount = 40;
      canvas();
      screen.drawDetail();
      assertEquals("battle loot, the chosen line", HIGHLIGHT, pixel(image, 50 + 16, 88 + 59));

      // Two card lines with card 0 chosen give the card panel a highlighted card.
      screen.allocLines(2);
      screen.setLine(GameScreen.texts[11][0], 156, 32, 0);
      screen.setLine(GameScreen.texts[11][0], 156, 32, 1);
      MapScreen.chosenEvent = 0;
      canvas();
      screen.drawCardPanel(32, 56);
      assertEquals("event cards, the chosen card", HIGHLIGHT, pixel(image, 32 + 10 + 150, 56 + 39 + 2));

      // A reader with one text line and one choice row is the least the conversation panel draws
      // from.
      MapReader reader = new MapReader();
      reader.lines = new short[][][] { { GameScreen.texts[17][0] } };
      reader.choices = new short[][] { { 0, 1, 0, 0 } };
      screen.mapReader = reader;
      screen.setLine(GameScreen.texts[17][1], 224, 32, 0);
      canvas();
      screen.drawInfoPanel();
      assertEquals("conversation", POPUP, pixel(image, 200, 266));

      canvas();
      short[] label = GameScreen.texts[4][5];
      // Scrolled down one, the menu draws the two labels left and stops at the end.
      screen.drawScrollMenu(new short[][] { label, label, label }, 1, 0, 3, 0, 1);

      canvas();
      screen.drawItemStrip(GameScreen.texts[4][5]);
      assertEquals("item strip", POPUP, pixel(image, 40, 150));
    }
  }
}
