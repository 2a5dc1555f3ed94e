// Stand-in for the face library: the face features it places.
package com.innovatrics.iface.enums;

public enum FaceFeatureId {
    NOSE_TIP, MOUTH_LEFT_CORNER, MOUTH_RIGHT_CORNER, LEFT_EYE_INNER_CORNER, LEFT_EYE_OUTER_CORNER,
    RIGHT_EYE_INNER_CORNER, RIGHT_EYE_OUTER_CORNER
}
