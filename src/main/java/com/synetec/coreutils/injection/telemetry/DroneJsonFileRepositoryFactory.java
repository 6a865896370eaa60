/*
 * Dagger factory that builds a new DroneJsonFileRepository on every get() call. Each call takes an
 * AssetsReader and a Gson from the two providers at that moment. The static create method only
 * wraps the providers, so nothing is resolved until get() runs.
 */
package com.synetec.coreutils.injection.telemetry;

import com.google.gson.Gson;
import com.synetec.coreutils.assets.AssetsReader;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A factory for creating DroneJsonFileRepository objects.
 */
public final class DroneJsonFileRepositoryFactory implements Factory<DroneJsonFileRepository> {

    private final Provider<AssetsReader> assetsReader;

    private final Provider<Gson> gson;

    public DroneJsonFileRepositoryFactory(Provider<AssetsReader> assetsReaderProvider, Provider<Gson> gsonProvider) {
        this.assetsReader = assetsReaderProvider;
        this.gson = gsonProvider;
    }

    @Override
    public DroneJsonFileRepository get() {
        // Both providers are queried on each call, so whether instances are shared depends on what
        // the providers return.
        return new DroneJsonFileRepository(assetsReader.get(), gson.get());
    }

    public static Factory<DroneJsonFileRepository> create(
            Provider<AssetsReader> assetsReaderProvider, Provider<Gson> gsonProvider) {
        return new DroneJsonFileRepositoryFactory(assetsReaderProvider, gsonProvider);
    }
}
