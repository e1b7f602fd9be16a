// Stands in for an unidentified R8-renamed library holder (DispatchTask kind 0): the field it reads.
package d;

public final class ComponentHolder {
    public Object component;
}
