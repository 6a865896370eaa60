/*
 * Delivers a firmware table presenter as a consumable response tagged
 * SHOW_FIRMWARE_TABLE_DATA_PRESENTER.
 */
package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.presenter.FirmwareTableDataPresenter
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * The presenter is the only constructor property, so it alone decides equals, hashCode and
 * toString.
 */
data class ShowFirmwareTableDataPresenterMessage(val firmwareTableDataPresenter: FirmwareTableDataPresenter) :
    ResponseMessage(MessageType.SHOW_FIRMWARE_TABLE_DATA_PRESENTER), Consumable
