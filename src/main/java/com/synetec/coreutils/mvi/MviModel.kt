package com.synetec.coreutils.mvi

/**
 * A [MviModel] MUST be considered as the marker interface to the model fields/properties that are to be used
 * to represent the data layer, which is passed to the correspondent layer of [MviState] implementer
 */
interface MviModel
