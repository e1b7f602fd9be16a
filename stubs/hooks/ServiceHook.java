// Stands in for an R8-renamed library interface that app.image.options.NoOpBitmapPool implements (flush, onStop).
package hooks;

public interface ServiceHook {
    void flush();

    void onStop();
}
