/*
 * Declares the abstraction for opening named asset files as streams.
 */
package com.synetec.coreutils.assets

import java.io.InputStream

interface AssetsReader {

    fun open(fileName: String): InputStream
}
