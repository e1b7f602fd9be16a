/*
 * Abstract base holding the constant ZERO; loading the class fetches a logger.
 */
package textsplit;

import java.util.logging.Logger;

public abstract class MatcherBase {
  public MatcherBase() {}

  static {
    Logger.getLogger(MatcherBase.class.getName());
  }

  public static final int ZERO = 0;
}
