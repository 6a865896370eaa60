/*
 * Wraps the setup helpers in lazy Rx sources. Each method returns a Single or Completable that
 * does nothing until subscribed. Each subscription builds a fresh helper and hands it the emitter,
 * so the helper decides the outcome. connectPlugin and configurePlugin use PluginConfigurator and
 * yield a Boolean; initPlugin and setPluginKey use PluginInitializer and PluginConnector and
 * complete without a value.
 */
package app.plugin;

import android.content.Context;

import app.plugin.setup.PluginConfigurator;
import app.plugin.setup.PluginConnector;
import app.plugin.setup.PluginInitializer;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Map;

public class PluginSetup {

    /**
     * Context passed to every helper, held for the lifetime of this object.
     */
    private final Context context;

    public PluginSetup(Context context) {
        this.context = context;
    }

    /**
     * Subscribing twice runs the connection twice, each time with its own configurator. The work
     * runs on the subscribing thread unless the caller adds subscribeOn.
     */
    public Single<Boolean> connectPlugin(final String pluginName, final String model) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                final PluginConfigurator configurator = new PluginConfigurator(emitter);
                configurator.connect(context, pluginName, model);
            }
        });
    }

    public Single<Boolean> configurePlugin(final Map<String, String> map) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                final PluginConfigurator configurator = new PluginConfigurator(emitter);
                configurator.configure(PluginSetup.this.context, map);
            }
        });
    }

    public Completable initPlugin() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {
                final PluginInitializer initializer = new PluginInitializer(emitter);
                initializer.initialize(PluginSetup.this.context);
            }
        });
    }

    public Completable setPluginKey(final String pluginKey) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {
                final PluginConnector connector = new PluginConnector(emitter);
                connector.setKey(PluginSetup.this.context, pluginKey);
            }
        });
    }
}
