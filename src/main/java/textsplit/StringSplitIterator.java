/*
 * A SplitIterator that carries the MultiHandler whose target SplitIterator.advance casts to a
 * CharMatcher to find separators.
 */
package textsplit;

import app.mapview.MultiHandler;

public final class StringSplitIterator extends SplitIterator {
	 public final MultiHandler charMatcher;
	public StringSplitIterator(MultiHandler charMatcher, SplitterConfig splitter, String toSplit) {
	      super(splitter,toSplit);
	      this.charMatcher = charMatcher;
	    }
}
