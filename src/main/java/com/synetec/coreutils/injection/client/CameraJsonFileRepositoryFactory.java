/*
 * Dagger factory that builds a new CameraJsonFileRepository on every get() call. Each call takes
 * an AssetsReader and a Gson from the two providers at that moment. The static create method only
 * wraps the providers, so nothing is resolved until get() runs.
 */
package com.synetec.coreutils.injection.client;

import com.google.gson.Gson;
import com.synetec.coreutils.assets.AssetsReader;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A factory for creating CameraJsonFileRepository objects.
 */
public final class CameraJsonFileRepositoryFactory implements Factory<CameraJsonFileRepository> {

    private final Provider<AssetsReader> assetsReader;

    private final Provider<Gson> gson;

    public CameraJsonFileRepositoryFactory(Provider<AssetsReader> assetsReaderProvider, Provider<Gson> gsonProvider) {
        this.assetsReader = assetsReaderProvider;
        this.gson = gsonProvider;
    }

    @Override
    public CameraJsonFileRepository get() {
        // Both providers are queried on each call, so whether instances are shared depends on what
        // the providers return.
        return new CameraJsonFileRepository(assetsReader.get(), gson.get());
    }

    public static Factory<CameraJsonFileRepository> create(
            Provider<AssetsReader> assetsReaderProvider, Provider<Gson> gsonProvider) {
        return new CameraJsonFileRepositoryFactory(assetsReaderProvider, gsonProvider);
    }
}
