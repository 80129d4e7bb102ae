/*
 * Shared colour ints, parsed once from hex strings when the class loads, which the adapters use to
 * tint cards, text and separators.
 */
package fr.brivevio.osmose;

public class Colors {
  public static final int GREEN = android.graphics.Color.parseColor("#27AE60");
  public static final int ORANGE = android.graphics.Color.parseColor("#CC5C2B");
  public static final int MAIN = android.graphics.Color.parseColor("#16a085");
  public static final int BLUE = android.graphics.Color.parseColor("#03a7bc");
  public static final int RED = android.graphics.Color.parseColor("#e74c3c");
  public static final int ORANGE2 = android.graphics.Color.parseColor("#e67e22");
}
