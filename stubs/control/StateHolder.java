// Stands in for an unidentified R8-renamed library type whose state app.util2.ExceptionNotifier kind 17 sets.
package control;

public interface StateHolder {
    void setState(int state);
}
