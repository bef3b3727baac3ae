package com.alnolix.visagesdk.utils

/**
 * Errors logged through Utils.logError; the name is the log tag and errorMessage the default text.
 */
enum class AppError(val errorMessage: String) {
    /**
     * The constant's name is the log tag, so renaming one changes what the logs show.
     */
    CAMERA_BIND_ERROR("The camera could not be bound to the capture screen"),
    VIDEO_RECORD_ERROR(Constants.VIDEO_RECORD_ERROR),
    VIDEO_PROCESSING_ERROR("The recorded video could not be processed")
}
