package com.synetec.libplugins.protocol.message

/**
 * Marks the messages a host consumes by type.
 */
interface Consumable
