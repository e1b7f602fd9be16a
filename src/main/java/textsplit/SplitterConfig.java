/*
 * Splitter settings fixed to match no character and allow Integer.MAX_VALUE pieces; the mapper
 * argument is not stored.
 */
package textsplit;

import app.mapview.MultiHandler;

public final class SplitterConfig {
	public final int limit;
	public final com.google.common.base.CharMatcher matcher;
	public SplitterConfig(MultiHandler mapper) {
		this.matcher = NoneMatcher.INSTANCE;
		this.limit = Integer.MAX_VALUE;
	}
	

}
