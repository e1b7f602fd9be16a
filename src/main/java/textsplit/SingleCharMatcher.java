/*
 * A Guava CharMatcher that matches only the comma; toString shows it as a Unicode escape.
 */
package textsplit;

/**
 * A matcher for the single {@code char} ','.
 */
public final class SingleCharMatcher extends com.google.common.base.CharMatcher {
  public final char separator;

  public SingleCharMatcher() {
    this.separator = ',';
  }

  @Override
  public final boolean matches(char match) {
    return match == separator;
  }

  @Override
  public final String toString() {
    char[] dst = {'\\', 'u', '\0', '\0', '\0', '\0'};
    char c = separator;
    for (int i = 0; i < 4; i++) {
      dst[5 - i] = "0123456789ABCDEF".charAt(c & 0xF);
      c = (char) (c >> 4);
    }
    return "CharMatcher.is('" + String.copyValueOf(dst) + "')";
  }
}
