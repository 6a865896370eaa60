/*
 * Base for custom messages, each tagged with a CustomMessageType.
 */
package com.synetec.plugindji.messages

open class CustomMessageDJI(val type: CustomMessageType)
