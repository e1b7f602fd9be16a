// Stands in for an unidentified R8-renamed library callback that MultiRoleHandler kind 1 keeps (constructor argument only).
package callbacks;

public final class EventCallback {
}
