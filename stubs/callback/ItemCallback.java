// Stands in for an unidentified R8-renamed library callback interface that app.mapview.MultiHandler implements; none of its methods is in the tree, so it has none here.
package callback;

public interface ItemCallback {
}
