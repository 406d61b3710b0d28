/*
 * Lists whether the camera can be used, lacks permission, or is unavailable.
 */
package com.garvatia.aino.platform

enum class CameraAccessStatus {
    Available,
    PermissionDenied,
    Unavailable,
}
