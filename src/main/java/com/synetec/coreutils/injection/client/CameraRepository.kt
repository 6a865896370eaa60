/*
 * Declares reactive lookups of cameras by id, by name, or by several ids.
 */
package com.synetec.coreutils.injection.client

import com.synetec.datastructs.camera.Camera
import io.reactivex.Single

interface CameraRepository {

    fun findById(id: String): Single<Camera>

    fun findByName(name: String): Single<Camera>

    fun findByIds(vararg ids: String): Single<List<Camera>>
}
