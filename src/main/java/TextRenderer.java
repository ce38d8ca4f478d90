import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text held as glyph codes. A glyph code is a character code, drawn with the system font on a
 * 13-px advance; lines are 16 px apart.
 */
public class TextRenderer
{
  static int[] colorCycle = { 0xffffff, 0xffe060, 0xff9030, 0x60c0ff };

  /**
   * anchor 0 starts at x, 2 centres on x. mode 1 outlines the glyphs in border, 0 shadows them one
   * pixel in border, -1 draws them plain.
   */
  public void drawText(short[] text, int x, int y, int anchor, int mode, int border, int color)
  {
    if (anchor == 2) {
      x -= text.length * 13 / 2;
    }
    GameScreen.graphics.setClip(0, 0, 240, 320);
    GameScreen.graphics.setFont(Font.getDefaultFont());
    if (mode == 1) {
      drawGlyphs(text, x - 1, y, border);
      drawGlyphs(text, x + 1, y, border);
      drawGlyphs(text, x, y - 1, border);
      drawGlyphs(text, x, y + 1, border);
    }
    else if (mode == 0) {
      drawGlyphs(text, x + 1, y + 1, border);
    }
    drawGlyphs(text, x, y, color);
  }

  private void drawGlyphs(short[] text, int x, int y, int color)
  {
    GameScreen.graphics.setColor(color);
    for (int i = 0; i < text.length; ++i) {
      GameScreen.graphics.drawChar((char) text[i], x + i * 13, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Draws lines first to first+perPage-1.
   */
  public void drawText(short[][] lines, int perPage, int first, int x, int y, int anchor, int mode, int border, int color)
  {
    for (int i = first; i < lines.length && i < first + perPage; ++i) {
      drawText(lines[i], x, y + (i - first) * 16, anchor, mode, border, color);
    }
  }

  /**
   * Cuts the text into lines of width/13 glyphs.
   */
  public short[][] wrapLines(short[] text, int width)
  {
    int perLine = width / 13;
    short[][] lines = new short[Math.max(1, (text.length + perLine - 1) / perLine)][];
    for (int i = 0; i < lines.length; ++i) {
      lines[i] = new short[Math.min(perLine, text.length - i * perLine)];
      System.arraycopy(text, i * perLine, lines[i], 0, lines[i].length);
    }
    return lines;
  }

  /**
   * How many lines a page of this height holds.
   */
  public int linesPerPage(int height)
  {
    return height / 16;
  }
}
