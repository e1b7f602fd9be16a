/*
 * Runtime-retained annotation holding a single double value, readable through reflection at
 * runtime.
 */
package app.annotation.metric;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Weight {
	double value();
}
