// Stand-in for the face library: a tracking slot's state; CLEAN is a free slot.
package com.innovatrics.iface.enums;

public enum TrackedObjectState {
    CLEAN, TRACKED, LOST
}
