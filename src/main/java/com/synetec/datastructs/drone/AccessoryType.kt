/*
 * Keys of ConnectedDrone.accessories; REMOTE_CONTROLLER is the only kind.
 */
package com.synetec.datastructs.drone

enum class AccessoryType { REMOTE_CONTROLLER }
