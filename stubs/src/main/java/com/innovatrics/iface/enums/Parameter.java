// Stand-in for the face library: the settings the handlers take.
package com.innovatrics.iface.enums;

public enum Parameter {
    FACE_CROP_FULLFRONTAL_EXTENDED_SCALE, SEGMENTATION_MATTING_TYPE, FACEDET_SPEED_ACCURACY_MODE,
    TRACK_MIN_EYE_DISTANCE, TRACK_MAX_EYE_DISTANCE, TRACK_FACE_DISCOVERY_FREQUENCE_MS
}
