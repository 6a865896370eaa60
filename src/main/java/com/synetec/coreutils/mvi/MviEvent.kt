/*
 * Declares an empty marker interface for MVI event types.
 */
package com.synetec.coreutils.mvi

interface MviEvent
