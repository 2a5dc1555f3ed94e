// Stand-in for the face library's face. Attributes are computed from the pixels of the face box:
// eye distance (px), brightness (mean luma), contrast (luma std dev), sharpness (mean neighbour
// difference), unique intensity levels, shadow (left/right half difference), background
// uniformity (luma std dev in a ring around the box), roll (eye line angle, degrees) and face
// confidence (basic score), each against a fixed range. The stand-in can't model the rest (nose
// shadow, specularity, gaze, pitch, yaw, eye and mouth status, glasses, red eye): they give 0 and
// IN_RANGE.
package com.innovatrics.iface;

import com.innovatrics.commons.geom.PointF;
import com.innovatrics.commons.geom.RectangleF;
import com.innovatrics.commons.img.RawBGRImage;
import com.innovatrics.iface.enums.FaceAttributeDependenciesStatus;
import com.innovatrics.iface.enums.FaceAttributeId;
import com.innovatrics.iface.enums.FaceAttributeRangeStatus;
import com.innovatrics.iface.enums.FaceFeatureId;

import java.util.EnumMap;
import java.util.Map;

public class Face {

    private static final int DARK = 80;
    private static final Map<FaceAttributeId, float[]> RANGES = new EnumMap<>(FaceAttributeId.class);

    static {
        RANGES.put(FaceAttributeId.EYE_DISTANCE, new float[]{40, 200});
        RANGES.put(FaceAttributeId.SHARPNESS, new float[]{3, 60});
        RANGES.put(FaceAttributeId.BRIGHTNESS, new float[]{100, 220});
        RANGES.put(FaceAttributeId.CONTRAST, new float[]{10, 80});
        RANGES.put(FaceAttributeId.UNIQUE_INTENSITY_LEVELS, new float[]{64, 256});
        RANGES.put(FaceAttributeId.SHADOW, new float[]{0, 30});
        RANGES.put(FaceAttributeId.BACKGROUND_UNIFORMITY, new float[]{0, 30});
        RANGES.put(FaceAttributeId.ROLL, new float[]{-10, 10});
        RANGES.put(FaceAttributeId.FACE_CONFIDENCE, new float[]{5000, 10000});
    }

    private final RawBGRImage image;
    private final int left, top, right, bottom;
    private final PointF leftEye, rightEye;
    private final float score;
    private double[] boxStats;

    Face(RawBGRImage image, int left, int top, int right, int bottom) {
        this.image = image;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        int midX = (left + right) / 2;
        leftEye = darkCentre(left, midX, 0.3f);
        rightEye = darkCentre(midX, right, 0.7f);
        int skin = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                skin += FaceHandler.isSkin(image, x, y) ? 1 : 0;
            }
        }
        score = 10000f * skin / area();
    }

    /** Centre of the dark pixels in the upper quarter from x0 to x1, or a fixed point of the box. */
    private PointF darkCentre(int x0, int x1, float fallbackX) {
        long sumX = 0, sumY = 0, count = 0;
        for (int y = top; y < (top + bottom) / 2; y++) {
            for (int x = x0; x < x1; x++) {
                if (image.luma(x, y) < DARK) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        if (count == 0) {
            return at(fallbackX, 0.4f);
        }
        return new PointF((float) sumX / count, (float) sumY / count);
    }

    private PointF at(float fx, float fy) {
        return new PointF(left + fx * (right - left), top + fy * (bottom - top));
    }

    int area() {
        return (right - left) * (bottom - top);
    }

    RectangleF getBox() {
        return new RectangleF(left, top, right, bottom);
    }

    public FaceBasicInfo getBasicInfo() {
        return new FaceBasicInfo(score, leftEye, rightEye);
    }

    public FaceFeature[] getFeatures(FaceFeatureId[] ids) {
        FaceFeature[] features = new FaceFeature[ids.length];
        for (int i = 0; i < ids.length; i++) {
            switch (ids[i]) {
                case NOSE_TIP -> features[i] = new FaceFeature(at(0.5f, 0.6f));
                case MOUTH_LEFT_CORNER -> features[i] = new FaceFeature(at(0.35f, 0.78f));
                case MOUTH_RIGHT_CORNER -> features[i] = new FaceFeature(at(0.65f, 0.78f));
                case LEFT_EYE_OUTER_CORNER -> features[i] = new FaceFeature(at(0.2f, 0.4f));
                case LEFT_EYE_INNER_CORNER -> features[i] = new FaceFeature(at(0.4f, 0.4f));
                case RIGHT_EYE_INNER_CORNER -> features[i] = new FaceFeature(at(0.6f, 0.4f));
                case RIGHT_EYE_OUTER_CORNER -> features[i] = new FaceFeature(at(0.8f, 0.4f));
            }
        }
        return features;
    }

    public float getAttribute(FaceAttributeId id) {
        switch (id) {
            case EYE_DISTANCE:
                return (float) Math.hypot(rightEye.getX() - leftEye.getX(), rightEye.getY() - leftEye.getY());
            case ROLL:
                return (float) Math.toDegrees(Math.atan2(rightEye.getY() - leftEye.getY(), rightEye.getX() - leftEye.getX()));
            case FACE_CONFIDENCE:
                return score;
            case BACKGROUND_UNIFORMITY:
                int margin = (right - left) / 4;
                return (float) lumaStats(left - margin, top - margin, right + margin, bottom + margin, true)[1];
            default:
                break;
        }
        if (boxStats == null) {
            boxStats = lumaStats(left, top, right, bottom, false);
        }
        double[] stats = boxStats;
        switch (id) {
            case BRIGHTNESS:
                return (float) stats[0];
            case CONTRAST:
                return (float) stats[1];
            case SHARPNESS:
                return (float) stats[2];
            case UNIQUE_INTENSITY_LEVELS:
                return (float) stats[3];
            case SHADOW:
                int midX = (left + right) / 2;
                return (float) Math.abs(lumaStats(left, top, midX, bottom, false)[0] - lumaStats(midX, top, right, bottom, false)[0]);
            default:
                return 0;
        }
    }

    /**
     * Mean, standard deviation, mean neighbour difference and count of distinct values of the
     * luma within the rectangle (clipped to the image), or around the face box when ring is set.
     */
    private double[] lumaStats(int x0, int y0, int x1, int y1, boolean ring) {
        x0 = Math.max(0, x0);
        y0 = Math.max(0, y0);
        x1 = Math.min(image.getWidth(), x1);
        y1 = Math.min(image.getHeight(), y1);
        double sum = 0, sumSquares = 0, differences = 0;
        long count = 0, pairs = 0;
        boolean[] levels = new boolean[256];
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (ring && x >= left && x < right && y >= top && y < bottom) {
                    continue;
                }
                int luma = image.luma(x, y);
                sum += luma;
                sumSquares += (double) luma * luma;
                count++;
                levels[luma] = true;
                if (x + 1 < x1) {
                    differences += Math.abs(luma - image.luma(x + 1, y));
                    pairs++;
                }
            }
        }
        int unique = 0;
        for (boolean level : levels) {
            unique += level ? 1 : 0;
        }
        double mean = count == 0 ? 0 : sum / count;
        double deviation = count == 0 ? 0 : Math.sqrt(Math.max(0, sumSquares / count - mean * mean));
        return new double[]{mean, deviation, pairs == 0 ? 0 : differences / pairs, unique};
    }

    /**
     * This stub gives OK for every attribute whatever the frame holds, while the library's own
     * Face reports whether each attribute's dependencies were met; here only the range status can
     * make a check fail.
     */
    public FaceAttributeDependenciesStatus getAttributeDependenciesStatus(FaceAttributeId id) {
        return FaceAttributeDependenciesStatus.OK;
    }

    public FaceAttributeRangeStatus getAttributeRangeStatus(FaceAttributeId id) {
        float[] range = RANGES.get(id);
        if (range == null) {
            return FaceAttributeRangeStatus.IN_RANGE;
        }
        float value = getAttribute(id);
        return value < range[0] ? FaceAttributeRangeStatus.TOO_LOW
                : value > range[1] ? FaceAttributeRangeStatus.TOO_HIGH : FaceAttributeRangeStatus.IN_RANGE;
    }

    /** Releases nothing. */
    public void close() {
    }
}
