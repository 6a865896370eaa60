/*
 * Declares a runtime-retained javax.inject qualifier annotation for telling injected bindings
 * apart.
 */
package com.synetec.coreutils.injection.qualifier

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@Qualifier
@Retention(RUNTIME)
annotation class RuntimeMarkerB
