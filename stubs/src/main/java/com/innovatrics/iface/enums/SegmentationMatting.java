// Stand-in for the face library: segmentation matting types.
package com.innovatrics.iface.enums;

public enum SegmentationMatting {
    GLOBAL
}
