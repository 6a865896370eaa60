/*
 * Gives subclasses the raw text of one asset file, named by getFileName(), and a typed Gson parse
 * helper. Subclasses supply the file name and turn the string into their own types.
 */
package com.synetec.coreutils.assets

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.apache.commons.io.IOUtils
import java.nio.charset.StandardCharsets

/**
 * Reads data stored in assets folder, [AssetsReader] wraps logic of [android.content.res.AssetManager].
 */
abstract class BaseJsonFileRepository(private val assetReader: AssetsReader) {

    abstract fun getFileName(): String

    /**
     * The !! turns a null result from Gson, such as for empty input, into a NullPointerException.
     */
    inline fun <reified T> Gson.fromJson(json: String): T =
            fromJson<T>(json, object : TypeToken<T>() {}.type)!!

    /**
     * Reads the whole stream as UTF-8 on every call, so each call re-reads the file.
     */
    protected fun getJsonString(): String =
            IOUtils.toString(assetReader.open(getFileName()), StandardCharsets.UTF_8)
}
