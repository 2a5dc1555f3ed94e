// Stand-in for the face library's tracking slot: free (CLEAN), TRACKED with its last face, or LOST.
package com.innovatrics.iface;

import com.innovatrics.commons.geom.RectangleF;
import com.innovatrics.iface.enums.TrackedObjectFaceType;
import com.innovatrics.iface.enums.TrackedObjectState;

public class VisualObject {

    private TrackedObjectState state = TrackedObjectState.CLEAN;
    private Face face;

    public VisualObject(VisualObjectHandler handler) {
    }

    /** Keeps the slot on the face, or marks it LOST when there is none. */
    void track(Face found) {
        if (found == null) {
            state = TrackedObjectState.LOST;
        } else {
            face = found;
            state = TrackedObjectState.TRACKED;
        }
    }

    public TrackedObjectState getState() {
        return state;
    }

    public Face getFace(TrackedObjectFaceType type) {
        return face;
    }

    public RectangleF getBoundingBox() {
        return face.getBox();
    }

    public void clean() {
        state = TrackedObjectState.CLEAN;
        face = null;
    }

    /** Releases nothing. */
    public void close() {
    }
}
