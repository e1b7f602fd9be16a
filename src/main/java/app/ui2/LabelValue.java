/*
 * Mutable pair holding a label string and its value string.
 */
package app.ui2;

public final class LabelValue {
    public String label;
    public String value;
}
