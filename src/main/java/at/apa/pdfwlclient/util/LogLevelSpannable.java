/*
 * Colours one logcat line by its level letter. For a line like "E/Tag: text", the first character
 * gets that level's colour in bold, and the tag between the slash and the first colon gets the
 * same colour in italics. A letter not in the map falls back to the 'E' colour. Lines of four
 * characters or fewer, or with no slash as the second character, are tinted in one fallback colour
 * from start to end.
 */
package at.apa.pdfwlclient.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;

final class LogLevelSpannable extends SpannableString {

  public static final HashMap COLORS;

  static {
    COLORS = new HashMap();
    COLORS.put(Character.valueOf('D'), Integer.valueOf(0xff9999ff));
    COLORS.put(Character.valueOf('V'), Integer.valueOf(0xffcccccc));
    COLORS.put(Character.valueOf('I'), Integer.valueOf(0xffeeeeee));
    COLORS.put(Character.valueOf('E'), Integer.valueOf(0xffff9999));
    COLORS.put(Character.valueOf('W'), Integer.valueOf(0xffffff99));
  }

  public LogLevelSpannable(String s) {
    super(s);
    try {
      // Throwing here sends short or unexpected lines to the whole-line fallback in the catch
      // block.
      if (s.length() <= 4 || s.charAt(1) != '/') {
        throw new RuntimeException();
      }
      Integer color = (Integer) COLORS.get(Character.valueOf(s.charAt(0)));
      if (color == null) {
        color = (Integer) COLORS.get(Character.valueOf('E'));
      }
      setSpan(new ForegroundColorSpan(color.intValue()), 0, 1, 0);
      setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
      int i;
      // The search starts after the slash. For "W/Foo: x" the colon is at index 5, so the tag span
      // covers indexes 2 to 5, "Foo".
      i = s.indexOf(':', 2);
      if (i >= 0) {
        setSpan(new ForegroundColorSpan(color.intValue()), 2, i, 0);
        setSpan(new StyleSpan(Typeface.ITALIC), 2, i, 0);
      }
    } catch (RuntimeException runtimeexception) {
      setSpan(new ForegroundColorSpan(0xffddaacc), 0, length(), 0);
    }
  }
}
