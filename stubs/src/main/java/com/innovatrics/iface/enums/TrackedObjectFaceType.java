// Stand-in for the face library: which face of a tracked object is asked for.
package com.innovatrics.iface.enums;

public enum TrackedObjectFaceType {
    LAST
}
