/*
 * Command that switches the default locale and builds a configuration context for it from the
 * service's base context.
 */
package com.synetec.plugindji;

import android.content.res.Configuration;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;

import java.util.Locale;

class SetLocaleCommand extends BaseCommand {

    final CommandFactory factory;
    final Locale locale;

    SetLocaleCommand(CommandFactory factory, Locale locale) {
        this.factory = factory;
        this.locale = locale;
    }

    @Override
    public void execute() {
        // Process-wide: every later Locale.getDefault() call sees the new locale.
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.setLocale(locale);

        // Ignore the context created.
        //noinspection ResultOfMethodCallIgnored
        factory.service.getBaseContext().createConfigurationContext(config);
    }
}
