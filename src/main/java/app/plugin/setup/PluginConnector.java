/*
 * Writes the key under plugin_key in PluginConfigurator's plugin_setup preferences with a
 * synchronous commit, then completes on success or signals an error when the commit returns false.
 */
package app.plugin.setup;

import android.content.Context;

import io.reactivex.CompletableEmitter;

/** Stores the plug-in's key with its settings. */
public class PluginConnector {

    /**
     * A configure entry with this name overwrites the stored key.
     */
    static final String KEY = "plugin_key";

    private final CompletableEmitter emitter;

    public PluginConnector(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    public void setKey(Context context, String key) {
        if (context.getSharedPreferences(PluginConfigurator.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(KEY, key).commit()) {
            emitter.onComplete();
        } else {
            emitter.onError(new IllegalStateException("Plugin key not stored"));
        }
    }
}
