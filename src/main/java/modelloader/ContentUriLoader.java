/*
 * Produces load data for video URIs: buildLoadData casts the model to a Uri and calls loadData.
 * loadData returns a UriFetcher key plus a thumbnail fetcher only when the size is valid and the
 * duration option is -1, and null otherwise. Factory creates a new loader from its context on each
 * build.
 */
package modelloader;

import android.content.Context;
import android.net.Uri;

import app.engine.Options;

import util.Checks;
import util.UriUtils;

import model.ModelLoader;
import model.ModelLoaderFactory;
import model.Registry;

import option.Keys;

import key.UriFetcher;

public class ContentUriLoader implements ModelLoader {
    private final Context context;

    public ContentUriLoader(Context context) {
        // Factory passes its context unchanged, so the narrowing to the application context
        // happens only here.
        this.context = context.getApplicationContext();
    }

    // True only when the option is present and set to -1.
    private boolean isOptionUnset(Options options) {
        // A missing duration gives null, which makes this false and so makes loadData return null.
        Long l = (Long)options.get(Keys.DURATION);
        return l != null && l == -1;
    }

    public ModelLoader.LoadData loadData(Uri uri, int width, int height, Options options) {
        if (!Checks.isValidSize(width, height)) return null;
        if (!this.isOptionUnset(options)) return null;
        return new ModelLoader.LoadData(new UriFetcher(uri), UriUtils.getThumbnailFetcher(this.context, uri));
    }
    @Override
    public boolean handles(Object model) {
        // The cast throws ClassCastException for a model that is not a Uri.
        return this.isSupportedUri((Uri)model);
    }
    public boolean isSupportedUri(Uri uri) {
        return Checks.isVideoUri(uri);
    }
    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return this.loadData((Uri)model, width, height, options);
    }

    public static class Factory implements ModelLoaderFactory {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader build(Registry registry) {
            return new ContentUriLoader(this.context);
        }
    }
}
