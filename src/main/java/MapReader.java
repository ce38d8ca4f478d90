import javax.microedition.lcdui.Image;

/**
 * A conversation being read: its pages of lines, the page shown, the speaker's portrait, and for
 * each page its choices (column 1 the speaker's name, column 3 the portrait's side).
 */
public class MapReader
{
  short[][][] lines;
  int lineIndex;
  Image portraitImage;
  short[][] choices;
}
