package com.synetec.coreutils.dataflash.events

import com.synetec.coreutils.dataflash.MultiValueEntry
import com.synetec.coreutils.dataflash.TimeSource
import io.reactivex.Observable

/**
 * A record whose id has no parser: its fields are kept as read.
 */
class CommaSeparatedDataFlashEvent(private val id: String, private val fields: Array<String>) : DataFlashMessage() {

    /**
     * If declared, the empty format string gives a length of only the 3 header bytes.
     */
    override fun getFormat(): MultiValueEntry = MultiValueEntry(id, "")

    /**
     * Fields go out exactly as read; timeSource is not used, so no new timestamp is added.
     */
    override fun encode(timeSource: TimeSource): Observable<String> = Observable.fromArray(*fields)

    companion object {
        fun create(id: String, fields: Array<String>): DataFlashMessage = CommaSeparatedDataFlashEvent(id, fields)
    }
}
