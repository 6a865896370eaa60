/*
 * A condition that passes a MediaFileDownload only when its isComplete flag is set.
 */
package com.synetec.plugindji.download

import com.synetec.coreutils.predicates.Condition
import com.synetec.plugindji.rxcontrol.MediaFileDownload

/**
 * Download only complete [MediaFileDownload]s.
 */
internal class MediaReferenceQualifier : Condition<MediaFileDownload> {
    override fun test(mediaReference: MediaFileDownload): Boolean = mediaReference.isComplete
}
