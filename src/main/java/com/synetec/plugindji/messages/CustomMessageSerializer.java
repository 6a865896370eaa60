/*
 * Keeps one lazily built Gson that reads CustomMessageDJI JSON into the concrete message subclass
 * picked from the object's "type" field, and writes messages back out. The static fromJson and
 * toJson both go through getInstance, whose first call runs the constructor that fills mGson.
 * Output allows special floating-point values such as NaN and Infinity.
 */
package com.synetec.plugindji.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomMessageSerializer {
    private static CustomMessageSerializer mInstance = null;
    /**
     * Static and set by the constructor; mInstance only records that construction has already
     * happened.
     */
    private static Gson mGson;
    private static final Logger log = LoggerFactory.getLogger(CustomMessageSerializer.class);

    private CustomMessageSerializer() {
        GsonFireBuilder fireBuilder = new GsonFireBuilder();
        fireBuilder.registerTypeSelector(CustomMessageDJI.class, generateMessageTypeSelector());
        GsonBuilder gsonBuilder = fireBuilder.createGsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        mGson = gsonBuilder.create();

    }

    public static CustomMessageDJI fromJson(String jsonString) {
        return CustomMessageSerializer.getInstance().fromJson(jsonString, CustomMessageDJI.class);
    }

    private static
    TypeSelector<CustomMessageDJI> generateMessageTypeSelector() {
        // The selector reads "type" as a CustomMessageType constant name; valueOf throws
        // IllegalArgumentException for a name that is not a constant, and a missing field makes
        // get return null, so getAsString throws.
        return jsonElement -> {
            CustomMessageType type =
                    CustomMessageType.valueOf(jsonElement.getAsJsonObject()
                                                      .get("type")
                                                      .getAsString());
            switch (type) {
                case SET_SIMULATOR:
                    return SimulatorMessage.class;
                case MEDIA_CREATED:
                    return MediaCreatedMessage.class;
                default:
                    log.warn(type +" not treated. Using Gson default behavior...");
                    // A null selection makes GsonFire fall back to Gson's default handling of the
                    // declared type.
                    return null;
            }
        };

    }

    /**
     * Returns the shared Gson, not the CustomMessageSerializer object; the first call builds it.
     */
    public static Gson getInstance() {
        if (mInstance == null) {
            mInstance = new CustomMessageSerializer();
        }
        return mGson;
    }

    public static String toJson(Object message) {
        return CustomMessageSerializer.getInstance().toJson(message);
    }
}
