/*
 * Lookups of drones by id, ids, name or vendor, each returned as an RxJava Single.
 */
package com.synetec.coreutils.injection.telemetry

import com.synetec.datastructs.drone.Drone
import io.reactivex.Single

interface DroneRepository {
    fun findById(id: String): Single<Drone>
    fun findByIds(vararg ids: String): Single<List<Drone>>

    fun findByName(name: String): Single<Drone>

    fun findByVendor(droneVendor: DroneVendor): Single<List<Drone>>
}
