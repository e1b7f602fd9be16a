package textsplit;

/**
 * A matcher with a fixed {@link #toString} description.
 */
public abstract class NamedCharMatcher extends com.bumptech.glide.d_2 {
  public final String description;

  public NamedCharMatcher() {
    this.description = "CharMatcher.none()";
  }

  @Override
  public final String toString() {
    return description;
  }
}
