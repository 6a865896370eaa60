/*
 * Answers drone queries from a JSON asset grouped by vendor. Each query parses the asset with Gson
 * on every subscription, then filters either all drones flattened from every group or the vendor
 * groups themselves.
 */
package com.synetec.coreutils.injection.telemetry

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synetec.coreutils.assets.AssetsReader
import com.synetec.coreutils.assets.BaseJsonFileRepository
import com.synetec.datastructs.drone.Drone
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class DroneJsonFileRepository @Inject constructor(
    assetReader: AssetsReader,
    private val gson: Gson
) : BaseJsonFileRepository(assetReader), DroneRepository {

    override fun getFileName(): String = DRONES_FILE

    override fun findById(id: String): Single<Drone> {
        // singleOrError fails the Single when no drone has this id, and also when two or more do.
        return getFullDroneListObservable().filter { it.id == id }.singleOrError()
    }

    override fun findByIds(vararg ids: String): Single<List<Drone>> {
        // Ids with no match are left out, so this can emit an empty list; repeating an id does not
        // repeat its drone.
        return getFullDroneListObservable().filter { ids.contains(it.id) }.toList()
    }

    override fun findByName(name: String): Single<Drone> {
        return getFullDroneListObservable().filter { it.name == name }.singleOrError()
    }

    override fun findByVendor(droneVendor: DroneVendor): Single<List<Drone>> {
        // single(ArrayList()) emits an empty list when no group has the vendor's name, and an
        // error if two or more groups do.
        return Observable.defer {
            Observable.fromIterable(parseVendorDrones())
        }.filter { v: DroneJsonFileRepository.VendorDrones ->
            v.vendorName == droneVendor.vendor()
        }.flatMap { v: DroneJsonFileRepository.VendorDrones ->
            Observable.just(v.drones)
        }.single(ArrayList())
    }

    private fun getFullDroneListObservable(): Observable<Drone> {
        return Observable.defer { Observable.fromIterable(parseVendorDrones()) }
            .flatMap { Observable.just(it.drones) }
            .flatMap { Observable.fromIterable(it) }
    }

    private fun parseVendorDrones(): List<VendorDrones> {
        // The TypeToken keeps the List element type, so Gson builds VendorDrones objects.
        val type = object : TypeToken<List<VendorDrones>>() {}.type
        return gson.fromJson<List<VendorDrones>>(getJsonString(), type)
    }

    // Drones grouped by vendor, as stored in the JSON asset.
    data class VendorDrones(val vendorName: String, val drones: List<Drone>)

    companion object {
        const val DRONES_FILE = "drone/drones.json"
    }
}
