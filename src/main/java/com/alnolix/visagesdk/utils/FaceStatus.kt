package com.alnolix.visagesdk.utils

/**
 * Verdict of FaceContourDetectionProcessor on the face in a frame; only VALID lets the countdown run.
 */
enum class FaceStatus {
    /**
     * FaceContourGraphic's colour choice is exhaustive, so every new value needs a colour there.
     */
    TOO_CLOSE,
    NOT_CENTERED,
    TOO_FAR,
    VALID,
    NO_FACE
}
