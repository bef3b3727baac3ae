/*
 * Gathers the module's shared settings in one companion object: base service addresses for four
 * environments, Intent extra keys, capture formats and limits, and runtime flags. The const values
 * are fixed at compile time. The var fields are process-wide state that any caller can reassign,
 * and later reads see the last value written.
 */
package com.alnolix.visagesdk.utils

class Constants {
    /**
     * Because the members sit in the companion object, callers read them as Constants.NAME without
     * creating an instance.
     */
    companion object {
        const val PRODUCTION_URL = "https://services.api.vendor.example/"
        const val QA_URL = "https://api.qa.vendor.example/"
        const val SANDBOX_URL = "https://sandbox.api.vendor.example/"
        const val DEV_URL = "https://api.dev.vendor.example/"
        const val TYPE_PROCCESS_BASE64 = "proccess_base64"
        const val URI_FACES = "uri_faces"
        const val EXTRA_TYPE_PROCESS = "type_process"
        const val EXTRA_ERROR_MESSAGE = "error_message"
        const val EXTRA_AGAIN = "again_process"
        const val EXTRA_RESOURCE_URI = "uri_resource"
        const val EXTRA_SUCCESS_FACE_DETECTOR = "success_face_detector"
        const val EXTRA_INIT_PROCESS = "init_process"
        /**
         * These are date-pattern letters for year, month, day, hour, minute, second and
         * milliseconds (SSS).
         */
        const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        const val EXTRA_PHOTO_URI = "uri_photo"
        const val EXTRA_VIDEO_URI = "uri_video"
        const val VIDEO_DURATION_TIME = 3000L
        const val PROVIDER = ".provider"
        const val ERROR_TAKE_IMAGE = "Error capturing image: "
        const val IMAGE_SAVE_IN = "Image saved in: "
        const val FORMAT_JPG = ".jpg"
        const val DISPLAY_NAME = "CameraX-VideoCapture"
        const val MIME_TYPE = "video/mp4"
        /**
         * This pattern has no milliseconds, so two names built within the same second come out
         * identical.
         */
        const val FORMAT_DATE_HOUR = "yyyyMMdd_HHmmss"
        const val VIDEO_RECORD_ERROR = "Captured video ended with error: "
        const val TEN = 10L
        const val ONE_F = 1f
        const val VIDEO_BITRATE = 4500000
        const val VIDEO_WIDTH = 640.0
        /**
         * Unlike the consts above, these vars start at the defaults shown and keep any reassigned
         * value for the rest of the process.
         */
        var IS_FACES: Boolean = true
        var IS_ENABLE_MODEL_FACE: Boolean = true
        var CAMERA_FACING: CameraFacing = CameraFacing.FRONT
        var SHOW_DEBUG_MODE: Boolean = false
        var SHOW_CONFIG_PANEL: Boolean = false
        var ENABLE_SECURITY_VALIDATION = true
        var VIRTUAL_CAMERA_SECURITY_LEVEL: SecurityLevel = SecurityLevel.STRICT
        var EMULATOR_SECURITY_LEVEL: SecurityLevel = SecurityLevel.STRICT
        var SECURITY_DEBUG_MODE = true
        var SHOW_PREVIEW = false
        var SHOW_TUTORIAL_ON_START = true
        const val MAX_VIDEO_SIZE_MB = 10L
        var SHOW_VIDEO_SIZE_TOAST: Boolean = false

        const val VERSION_NAME = "1.2.0-beta.3"
        const val APPLICATION_ID = "com.alnolix.visagesdk"
        const val PRODUCT_VERSION = ""
    }
}
