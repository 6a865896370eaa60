/*
 * Serves camera lookups from a bundled JSON asset, camera/cameras.json, which holds a list of
 * vendors, each with its cameras. Each query builds a flat stream of every camera across all
 * vendors, filters it, then reduces it to one camera or a list.
 */
package com.synetec.coreutils.injection.client

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synetec.coreutils.assets.AssetsReader
import com.synetec.coreutils.assets.BaseJsonFileRepository
import com.synetec.datastructs.camera.Camera
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.Callable
import javax.inject.Inject

class CameraJsonFileRepository @Inject constructor(
    assetReader: AssetsReader,
    private val gson: Gson
) : BaseJsonFileRepository(assetReader), CameraRepository {

    companion object {
        const val camerasJsonPath = "camera/cameras.json"
    }

    data class VendorCameras(
            val vendorName: String,
            val cameras: List<Camera>
    )

    /**
     * The defer step postpones reading and parsing until each subscription. Every query therefore
     * re-reads the file, and any read or parse failure arrives as an error signal.
     */
    private fun getFullCameraListObservable(): Observable<Camera> {
        return Observable
                .defer(Callable { Observable.fromIterable(getJsonData()) })
                .flatMap { Observable.fromIterable(it.cameras) }
    }

    private fun getJsonData(): List<VendorCameras> {
        val tokenType = object : TypeToken<List<VendorCameras>>() {}.type
        return gson.fromJson(getJsonString(), tokenType)
    }

    override fun getFileName(): String = camerasJsonPath

    /**
     * Fails with NoSuchElementException if no camera has the id, and with IllegalArgumentException
     * if several do.
     */
    override fun findById(id: String): Single<Camera> = getFullCameraListObservable()
            .filter { it.id == id }
            .singleOrError()

    override fun findByName(name: String): Single<Camera> = getFullCameraListObservable()
            .filter { it.name == name }
            .singleOrError()

    /**
     * Emits an empty list when nothing matches. Results keep file order, and repeated ids in the
     * file all appear.
     */
    override fun findByIds(vararg ids: String): Single<List<Camera>> = getFullCameraListObservable()
            .filter { ids.contains(it.id) }
            .toList()
}
