package textsplit;

import java.util.Iterator;
import java.util.NoSuchElementException;

import state.ChunkSource;

/**
 * Iterates over the pieces of the input split by a matcher, trimming each piece.
 */
public abstract class SplitIterator implements Iterator {
  public final CharSequence input;

  public SplitIterator(SplitterConfig config, String input) {
    this.trimmer = config.matcher;

    this.trimEmpty = false;
    this.limit = config.limit;
    this.input = input;
  }

  /**
   * Computes the next element if needed and returns whether one is available.
   */
  public final boolean advance() {
    int state = this.state;
    if (state == 4) {
      throw new IllegalStateException();
    }
    int ordinal = ChunkSource.ordinal(state);
    boolean result = true;
    if (ordinal != 0) {
      if (ordinal != 2) {
        this.state = 4;
        int start = this.offset;
        String next;
        while (true) {
          int current = this.offset;
          if (current == -1) {
            this.state = 3;
            next = null;
            break;
          }
          StringSplitIterator self = (StringSplitIterator) this;
          int end = ((com.google.common.base.CharMatcher) self.charMatcher.target).indexIn(self.input, current);
          CharSequence input = this.input;
          if (end == -1) {
            end = input.length();
            this.offset = -1;
          } else {
            this.offset = end + 1;
          }
          int offset = this.offset;
          if (offset == start) {
            // an empty piece right after the previous separator: skip one char and retry
            offset++;
            this.offset = offset;
            if (offset > input.length()) {
              this.offset = -1;
            }
            continue;
          }
          com.google.common.base.CharMatcher trimmer;
          while (true) {
            trimmer = this.trimmer;
            if (start >= end || !trimmer.matches(input.charAt(start))) {
              break;
            }
            start++;
          }
          for (; end > start && trimmer.matches(input.charAt(end - 1)); end--) {}
          if (trimEmpty && start == end) {
            start = this.offset;
            continue;
          }
          int limit = this.limit;
          if (limit == 1) {
            // last allowed piece takes the rest of the input
            end = input.length();
            this.offset = -1;
            for (; end > start && trimmer.matches(input.charAt(end - 1)); end--) {}
          } else {
            this.limit = limit - 1;
          }
          next = input.subSequence(start, end).toString();
          break;
        }
        this.next = next;
        if (this.state != 3) {
          this.state = 1;
        } else {
          result = false;
        }
        return result;
      }
      return false;
    }
    return true;
  }

  /**
   * Returns the next element.
   *
   * @throws NoSuchElementException if there is no next element
   */
  public final Object extractNext() {
    if (!advance()) {
      throw new NoSuchElementException();
    }
    this.state = 2;
    String result = next;
    next = null;
    return result;
  }

  /** Iteration state: 1 ready, 2 not ready, 3 done, 4 failed. */
  public int state = 2;

  /**
   * The next element to return from {@code next()}.
   */
  public String next;

  /* Number of pieces still allowed before the rest of the input is returned whole. */
  public int limit;

  public int offset = 0;

  public final com.google.common.base.CharMatcher trimmer;
  public final boolean trimEmpty;


  /**
   * Throws an {@code UnsupportedOperationException}.
   *
   * @throws UnsupportedOperationException always
   */
  public final void throwUnsupported() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean hasNext() {
    return advance();
  }

  @Override
  public final Object next() {
    return extractNext();
  }

  /**
   * Not supported. Always throws UnsupportedOperationException.
   */
  @Override
  public final void remove() {
    throwUnsupported();
    throw null;
  }

}
