/*
 * Builds a ConnectedDrone description from a DJI BaseProduct: display model name, firmware
 * version, a capability set, an accessory map and camera parameters. getConnectedDrone gathers
 * each part through private helpers, logs the model, camera and properties, and passes a null
 * firmware version on as "UNKNOWN". The helpers keep no state and recompute their values on every
 * call.
 */
package com.synetec.plugindji.connection

import com.synetec.datastructs.ConnectedDrone
import com.synetec.datastructs.camera.CameraParams
import com.synetec.datastructs.drone.AccessoryType
import com.synetec.datastructs.drone.DroneProperties
import com.synetec.plugindji.helpers.CameraModelHelper
import com.synetec.plugindji.helpers.DroneModels
import dji.common.product.Model
import dji.sdk.base.BaseProduct
import dji.sdk.camera.Camera
import java.util.EnumSet
import java.util.HashMap
import org.slf4j.LoggerFactory

class DroneConnectionProvider {
    fun getConnectedDrone(product: BaseProduct): ConnectedDrone {
        val droneModel = DroneModels.getDisplayModelName(product)
        val firmwareVersion = product.firmwarePackageVersion
        val droneProperties = getDroneProperties(product)
        val accessories = accessories
        val camera = getCameraParams(product)
        log.debug("Connect to drone: {}, camera: {}", droneModel, camera.id)
        log.debug("Product properties: {}", droneProperties)
        return ConnectedDrone(
            droneModel,
            firmwareVersion ?: "UNKNOWN",
            droneProperties,
            accessories,
            camera
        )
    }

    /**
     * The getter builds a new mutable EnumSet on every access, so getDroneProperties can add flags
     * without changing what the next caller receives.
     */
    private val droneCommonProperties: EnumSet<DroneProperties>
        get() = EnumSet.of(
            DroneProperties.CAN_ORIENT_PHOTO,
            DroneProperties.CAN_STREAM_VIDEO,
            DroneProperties.CAN_SET_POI,
            DroneProperties.SUPPORTS_VARIABLE_SPEED_MISSION
        )

    /**
     * Starts from the four common flags and adds up to three more, each decided separately.
     * Example: a non-Spark product that supports camera control and whose camera is not an X5 ends
     * with all seven flags.
     */
    private fun getDroneProperties(product: BaseProduct): EnumSet<DroneProperties> {
        val productProperties = droneCommonProperties
        if (DroneModels.isNotSpark(product)) {
            productProperties.add(DroneProperties.CAN_SUPPORT_WAYPOINTS)
        }
        if (DroneModels.supportsCameraControl(product)) {
            productProperties.add(DroneProperties.PRODUCES_GEOTAGGED_IMAGES)
        }
        if (CameraModelHelper.isNotX5Camera(product.camera)) {
            productProperties.add(DroneProperties.CAN_FETCH_IMAGES)
        }
        return productProperties
    }

    /**
     * Every access returns a new map with a single entry: the remote controller, with the value
     * "default".
     */
    private val accessories: Map<AccessoryType, String>
        get() {
            val accessories = HashMap<AccessoryType, String>()
            accessories[AccessoryType.REMOTE_CONTROLLER] = "default"
            return accessories
        }

    /**
     * Uses the camera's display name, or "undefined" when the product has no camera. For
     * PHANTOM_4_PRO_V2 the name is always replaced by the SDK's Phantom 4 Pro V2 camera name, and
     * a warning logs both names.
     */
    private fun getCameraParams(product: BaseProduct): CameraParams {
        val camera = product.camera
        var cameraModelName =
            camera?.displayName ?: "undefined"
        if (product.model === Model.PHANTOM_4_PRO_V2) {
            log.warn(
                "Reporting camera for {} as {} instead of {}",
                product.model.displayName,
                Camera.DisplaynamePhantom4PV2Camera,
                cameraModelName
            )
            cameraModelName = Camera.DisplaynamePhantom4PV2Camera
        }
        return CameraParams(cameraModelName)
    }

    companion object {
        private val log = LoggerFactory.getLogger(DroneConnectionProvider::class.java)
    }
}
