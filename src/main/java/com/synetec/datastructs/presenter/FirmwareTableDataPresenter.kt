/*
 * Declares FirmwareTableDataPresenter, an empty class with no properties or behaviour.
 */
package com.synetec.datastructs.presenter

class FirmwareTableDataPresenter
