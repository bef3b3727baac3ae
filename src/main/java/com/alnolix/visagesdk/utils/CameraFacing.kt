package com.alnolix.visagesdk.utils

/**
 * Lens the capture screen opens; Constants.CAMERA_FACING holds the current choice.
 */
enum class CameraFacing {
    /**
     * With FRONT, FaceContourGraphic mirrors face boxes horizontally to match the preview.
     */
    FRONT,
    BACK
}
