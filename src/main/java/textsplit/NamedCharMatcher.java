package textsplit;

/**
 * A matcher with a fixed {@link #toString} description.
 */
public abstract class NamedCharMatcher extends com.google.common.base.CharMatcher {
  public final String description;

  public NamedCharMatcher() {
    this.description = "CharMatcher.none()";
  }

  @Override
  public final String toString() {
    return description;
  }
}
