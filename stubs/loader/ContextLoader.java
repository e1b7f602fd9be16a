// Stands in for Glide's R8-merged Context-taking model loaders that PackageVerifier's factory builds (kind 0, 1 or 2).
package loader;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public final class ContextLoader implements ModelLoader {
  public final Context context;
  public final int kind;

  public ContextLoader(Context context, int kind) {
    this.context = context;
    this.kind = kind;
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, Options options) {
    return null;
  }

  @Override
  public boolean handles(Object model) {
    // Matches nothing here, unlike Glide's loaders.
    return false;
  }
}
