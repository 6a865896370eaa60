/*
 * Implements AssetsReader by opening files from the given Context's asset manager.
 */
package com.synetec.coreutils.assets

import android.content.Context
import java.io.InputStream

class ContextAssetsReader constructor(private val context: Context) : AssetsReader {

    override fun open(fileName: String): InputStream = context.assets.open(fileName)
}
