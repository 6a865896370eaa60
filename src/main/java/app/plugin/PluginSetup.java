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

    private final Context context;

    public PluginSetup(Context context) {
        this.context = context;
    }

    public Single<Boolean> connectPlugin(final String pluginName, final String pluginUserDefinedFlightAreaKey) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                final PluginConfigurator c = new PluginConfigurator(emitter);
                c.connect(context, pluginName, pluginUserDefinedFlightAreaKey);
            }
        });
    }

    public Single<Boolean> configurePlugin(final Map<String, String> map) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                final PluginConfigurator c = new PluginConfigurator(emitter);
                c.configure(PluginSetup.this.context, map);
            }
        });
    }

    public Completable initPlugin() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {
                final PluginInitializer b = new PluginInitializer(emitter);
                b.initialize(PluginSetup.this.context);
            }
        });
    }

    public Completable setPluginKey(final String pluginKey) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {
                final PluginConnector c = new PluginConnector(emitter);
                c.setKey(PluginSetup.this.context, pluginKey);
            }
        });
    }
}
