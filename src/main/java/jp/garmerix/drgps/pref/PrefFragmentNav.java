/*
 * Navigation settings fragment that takes PrefFragmentNavBase's behavior unchanged.
 */
package jp.garmerix.drgps.pref;

public class PrefFragmentNav extends PrefFragmentNavBase {
}
