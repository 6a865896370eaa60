package app.plugin;

import android.content.Context;

import app.plugin.setup.PluginConfigurator;
import app.plugin.setup.PluginConnector;
import app.plugin.setup.PluginInitializer;

import io.reactivex.a_2;
import io.reactivex.c_2;
import io.reactivex.e_2;
import io.reactivex.i0;
import io.reactivex.k0;
import io.reactivex.m0;

import java.util.Map;

public class PluginSetup {

    private final Context context;

    public PluginSetup(Context context) {
        this.context = context;
    }

    public i0<Boolean> connectPlugin(final String pluginName, final String pluginUserDefinedFlightAreaKey) {
        return i0.a(new m0<Boolean>() {
            @Override
            public void subscribe(final k0<Boolean> emitter) {
                final PluginConfigurator c = new PluginConfigurator(emitter);
                c.connect(context, pluginName, pluginUserDefinedFlightAreaKey);
            }
        });
    }

    public i0<Boolean> configurePlugin(final Map<String, String> map) {
        return i0.a(new m0<Boolean>() {
            @Override
            public void subscribe(final k0<Boolean> emitter) {
                final PluginConfigurator c = new PluginConfigurator(emitter);
                c.configure(PluginSetup.this.context, map);
            }
        });
    }

    public a_2 initPlugin() {
        return a_2.a(new e_2() {
            @Override
            public void subscribe(final c_2 emitter) {
                final PluginInitializer b = new PluginInitializer(emitter);
                b.initialize(PluginSetup.this.context);
            }
        });
    }

    public a_2 setPluginKey(final String pluginKey) {
        return a_2.a(new e_2() {
            @Override
            public void subscribe(final c_2 emitter) {
                final PluginConnector c = new PluginConnector(emitter);
                c.setKey(PluginSetup.this.context, pluginKey);
            }
        });
    }
}
