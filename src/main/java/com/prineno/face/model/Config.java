/*
 * Holds the default set of face attributes to evaluate on captured faces. Each entry pairs an SDK
 * attribute id with a display label and a flag saying whether its raw value is wanted. The list is
 * a public field built per Config instance, so each Config starts with its own FaceAttribute
 * objects whose result fields are still unset. Only BRIGHTNESS, UNIQUE_INTENSITY_LEVELS and ROLL
 * ask for raw values.
 */
package com.prineno.face.model;

import com.innovatrics.iface.enums.FaceAttributeId;

import java.util.Arrays;
import java.util.List;

public class Config {

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. EYE_DISTANCE and SPECULARITY have no case in
     * VideoPreviewService.updateICAOStatus, so they never change its status label.
     */
    public List<FaceAttribute> icaoAttributes = Arrays.asList(new FaceAttribute(FaceAttributeId.EYE_DISTANCE, "Eye distance", false),
            new FaceAttribute(FaceAttributeId.SHARPNESS, "Sharpness score", false),
            new FaceAttribute(FaceAttributeId.BRIGHTNESS, "Brightness score", true),
            new FaceAttribute(FaceAttributeId.CONTRAST, "Contrast score", false),
            new FaceAttribute(FaceAttributeId.UNIQUE_INTENSITY_LEVELS, "Unique intensity levels score", true),
            new FaceAttribute(FaceAttributeId.SHADOW, "Shadow score", false),
            new FaceAttribute(FaceAttributeId.NOSE_SHADOW, "Nose shadow score", false),
            new FaceAttribute(FaceAttributeId.SPECULARITY, "Specularity score", false),
            new FaceAttribute(FaceAttributeId.EYE_GAZE, "Eye gaze score", false),
            new FaceAttribute(FaceAttributeId.ROLL, "Roll score", true),
            new FaceAttribute(FaceAttributeId.PITCH, "Pitch score", false),
            new FaceAttribute(FaceAttributeId.YAW, "Yaw score", false),
            new FaceAttribute(FaceAttributeId.EYE_STATUS_L, "Left eye status score", false),
            new FaceAttribute(FaceAttributeId.EYE_STATUS_R, "Right eye status score", false),
            new FaceAttribute(FaceAttributeId.GLASS_STATUS, "Glasses score", false),
            new FaceAttribute(FaceAttributeId.HEAVY_FRAME, "Heavy frame score", false),
            new FaceAttribute(FaceAttributeId.MOUTH_STATUS, "Mouth status score", false),
            new FaceAttribute(FaceAttributeId.BACKGROUND_UNIFORMITY, "Background uniformity score", false),
            new FaceAttribute(FaceAttributeId.RED_EYE_L, "Left red eye score", false),
            new FaceAttribute(FaceAttributeId.RED_EYE_R, "Right red eye score", false));
}
