/*
 * Checks that LibraryFilter.filter keeps only the libraries whose classPath names a class that
 * loads in the Robolectric application: a class on the test classpath survives, while an unknown
 * class name and an empty class path are both dropped.
 */
package com.mikepenz.aboutlibraries.util

import com.mikepenz.aboutlibraries.entity.Library
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryFilterTest {

    private fun library(name: String, classPath: String) =
        Library(definedName = name, libraryName = name, classPath = classPath)

    @Test
    fun keepsTheLibrariesWhoseClassesLoad() {
        val libraries = listOf(
            library("fastadapter", "com.mikepenz.fastadapter.FastAdapter"),
            library("absent", "no.such.Library"),
            library("unnamed", "")
        )

        val kept = LibraryFilter.filter(RuntimeEnvironment.getApplication(), libraries)

        assertEquals(listOf("fastadapter"), kept.map { it.definedName })
    }
}
