// Stand-in for the face library's tracker. Each call detects faces with TRACK_MIN_EYE_DISTANCE and
// TRACK_MAX_EYE_DISTANCE, keeps each tracked slot on the face whose centre lies in its box (or
// marks it LOST), and puts new faces into free slots at most every
// TRACK_FACE_DISCOVERY_FREQUENCE_MS of the timestamps passed in.
package com.innovatrics.iface;

import com.innovatrics.commons.geom.RectangleF;
import com.innovatrics.commons.img.RawBGRImage;
import com.innovatrics.iface.enums.Parameter;
import com.innovatrics.iface.enums.TrackedObjectState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class VisualObjectHandler {

    private final FaceHandler faceHandler;
    private final Map<Parameter, String> params = new EnumMap<>(Parameter.class);
    private long lastDiscovery = Long.MIN_VALUE;

    public VisualObjectHandler(FaceHandler faceHandler) {
        this.faceHandler = faceHandler;
    }

    public void setParam(Parameter parameter, String value) {
        params.put(parameter, value);
    }

    private int intParam(Parameter parameter, int unset) {
        String value = params.get(parameter);
        return value == null ? unset : Integer.parseInt(value);
    }

    public void trackObjects(RawBGRImage image, long timestampMs, VisualObject[] objects) {
        List<Face> faces = new ArrayList<>(Arrays.asList(faceHandler.detectFaces(image,
                intParam(Parameter.TRACK_MIN_EYE_DISTANCE, 0),
                intParam(Parameter.TRACK_MAX_EYE_DISTANCE, Integer.MAX_VALUE), objects.length)));
        for (VisualObject object : objects) {
            if (object.getState() != TrackedObjectState.TRACKED) {
                continue;
            }
            RectangleF box = object.getBoundingBox();
            Face found = null;
            for (Face face : faces) {
                RectangleF faceBox = face.getBox();
                float x = (faceBox.getTopLeft().getX() + faceBox.getBottomRight().getX()) / 2;
                float y = (faceBox.getTopLeft().getY() + faceBox.getBottomRight().getY()) / 2;
                if (x >= box.getTopLeft().getX() && x <= box.getBottomRight().getX()
                        && y >= box.getTopLeft().getY() && y <= box.getBottomRight().getY()) {
                    found = face;
                    break;
                }
            }
            faces.remove(found);
            object.track(found);
        }
        if (lastDiscovery != Long.MIN_VALUE && timestampMs - lastDiscovery < intParam(Parameter.TRACK_FACE_DISCOVERY_FREQUENCE_MS, 0)) {
            return;
        }
        lastDiscovery = timestampMs;
        for (VisualObject object : objects) {
            if (!faces.isEmpty() && object.getState() == TrackedObjectState.CLEAN) {
                object.track(faces.remove(0));
            }
        }
    }

    /** Releases nothing. */
    public void close() {
    }
}
