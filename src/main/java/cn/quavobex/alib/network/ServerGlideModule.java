/*
 * Plugs into Glide so that every image URL it loads is first passed through
 * ABaseAndroidRequester.serverUrl, sending picture requests to the same alib.server origin as API
 * calls. registerComponents replaces the loader for GlideUrl streams, and each loader it builds
 * wraps a plain HttpUrlGlideUrlLoader.
 */
package cn.quavobex.alib.network;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide module (manifest meta-data, value GlideModule): every http(s) picture is fetched at the origin in
 * alib.server, as the requesters are (ABaseAndroidRequester.serverUrl), so no Glide call changes.
 */
public class ServerGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Registering for GlideUrl to InputStream covers the string and URL loads that Glide turns
        // into GlideUrl.
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                final HttpUrlGlideUrlLoader http = new HttpUrlGlideUrlLoader();
                return (url, width, height) -> http.getResourceFetcher(
                        new GlideUrl(ABaseAndroidRequester.serverUrl(url.toStringUrl())), width, height);
            }

            @Override
            public void teardown() {
            }
        });
    }
}
