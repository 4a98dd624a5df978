/*
 * Holds fixed direction, frame-count, flag and offset tables for a Cartoon sprite; isActive2
 * returns true whenever state is nonzero.
 */
package wellarel;

public final class EnemyState extends Cartoon
{
  int index;
  byte mode;
  byte phase = 0;
  int count;
  final int[][] dirOffsets = { { 0, -1 }, { 1, 0 }, { 2, -1 }, { 3, 1 } };
  final int[] frameCounts = { 5, 4 };
  final byte[][] flags = { { 0, 0, 1 }, { 0, 0, 0 } };
  final int[] topOffsets = { 0, 10, 0, 12 };
  final int[] bottomOffsets = { 0, 10, 0, 38 };

  public final boolean isActive2()
  {
    if (this.state != 0)
    {
      return true;
    }

    return false;
  }
}
