/*
 * Returns, in input order, the libraries whose classPath names a class found by the app's own
 * class loader; libraries with an empty classPath or a missing class are dropped.
 */
package com.mikepenz.aboutlibraries.util

import android.content.Context
import android.content.pm.PackageManager
import com.mikepenz.aboutlibraries.entity.Library

object LibraryFilter {

    fun filter(mCtx: Context, libraries: List<Library>): List<Library> {
        val result = mutableListOf<Library>()

        for (library in libraries) {
            if (library.classPath.isNotEmpty()) {

                try {
                    // Built for each library; including code gives it a class loader for the app.
                    val packageContext = mCtx.createPackageContext(mCtx.packageName, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)

                    val classLoader = packageContext.classLoader

                    // Passing false only looks the class up, without running its static
                    // initializers.
                    Class.forName(library.classPath, false, classLoader)

                    result.add(library)
                } catch (e: ClassNotFoundException) {
                    // class not on the classpath, the library is left out
                } catch (e: PackageManager.NameNotFoundException) {
                    // own package not resolvable, the library is left out
                }
            }
        }

        return result
    }

}
