package textsplit;

import util.SettingsUtil;

/** Matches no character. */
public final class NoneMatcher extends NamedCharMatcher {
  public static final NoneMatcher INSTANCE = new NoneMatcher();
  public NoneMatcher() {

  }

  @Override
  public final boolean s(char match) {
    return false;
  }

  @Override
  public final int o(int index, CharSequence sequence) {
    SettingsUtil.checkIndex(index, sequence.length());
    return -1;
  }
}
