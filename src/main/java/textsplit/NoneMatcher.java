/*
 * A Guava CharMatcher that matches no character, shared through INSTANCE. indexIn checks the start
 * index against the sequence length and then always returns -1.
 */
package textsplit;

import com.google.common.base.Preconditions;

/** Matches no character. */
public final class NoneMatcher extends NamedCharMatcher {
  public static final NoneMatcher INSTANCE = new NoneMatcher();
  public NoneMatcher() {

  }

  @Override
  public final boolean matches(char match) {
    return false;
  }

  @Override
  public final int indexIn(CharSequence sequence, int index) {
    Preconditions.checkPositionIndex(index, sequence.length());
    return -1;
  }
}
