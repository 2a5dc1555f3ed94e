// Stand-in for the face library: where an attribute's value lies against its range.
package com.innovatrics.iface.enums;

public enum FaceAttributeRangeStatus {
    TOO_LOW, IN_RANGE, TOO_HIGH
}
