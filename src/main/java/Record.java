/**
 * A story card: the picture shown behind its lines, or none when negative.
 */
public class Record
{
  int imageIndex;
}
