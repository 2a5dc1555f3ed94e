/*
 * Draws each new camera frame with face overlays onto a JavaFX canvas and sets a status label from
 * the frame's ICAO attribute results. It observes NewFrameCommand objects: update clears the
 * label, stores the frame, then runs updatePreview and updateICAOStatus in that order.
 * updatePreview draws the frame and overlays into a 640x480 offscreen BufferedImage through
 * drawBoundingBox and drawCrosshair. flushBuffer then copies that buffer to the canvas, scaled to
 * the canvas size. The stored FrameData is the state shared by the drawing and status steps.
 */
package com.prineno.face.service;

import com.innovatrics.commons.geom.Point;
import com.innovatrics.commons.geom.PointF;
import com.innovatrics.commons.geom.RectangleF;
import com.innovatrics.iface.Face;
import com.innovatrics.iface.FaceFeature;
import com.innovatrics.iface.VisualObject;
import com.innovatrics.iface.enums.FaceAttributeDependenciesStatus;
import com.innovatrics.iface.enums.FaceAttributeRangeStatus;
import com.innovatrics.iface.enums.FaceFeatureId;
import com.prineno.face.commands.NewFrameCommand;
import com.prineno.face.model.FaceAttribute;
import com.prineno.face.model.FrameData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.image.Image;

public class VideoPreviewService implements Observer {

    private Canvas canvas;
    /**
     * Fixed 640x480 BGR drawing surface reused for every frame. Each frame is drawn at its origin
     * without scaling, so larger frames are clipped and smaller ones leave earlier pixels at the
     * edges. The drawing methods are synchronized on this service, so only one frame draws into it
     * at a time.
     */
    private BufferedImage offscreenBuffer;
    /**
     * Frame being shown; update sets it before drawing, and both updatePreview and
     * updateICAOStatus read it.
     */
    private FrameData frameData;
    /**
     * Shows at most one message per frame; a later setText during the same frame replaces an
     * earlier one.
     */
    private Label lblPreviewStatus;

    public VideoPreviewService(Canvas canvas, Label lblPreviewStatus) {
        this.lblPreviewStatus = lblPreviewStatus;
        this.canvas = canvas;
        offscreenBuffer = new BufferedImage(640, 480, BufferedImage.TYPE_3BYTE_BGR);
    }

    public FrameData getFrameData() {
        return frameData;
    }

    public void setFrameData(FrameData frameData) {
        this.frameData = frameData;
    }

    /**
     * Converts the whole offscreen buffer to a JavaFX image on each call and stretches it to the
     * canvas size, so a 1280x960 canvas shows the 640x480 buffer at double scale.
     */
    private synchronized void flushBuffer() {

        Image finalImage = SwingFXUtils.toFXImage(offscreenBuffer, null);
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.drawImage(finalImage, 0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Draws the frame first and the overlays after it, so boxes and markers end up on top of the
     * image.
     */
    private synchronized void updatePreview() {
        FrameData frameData = getFrameData();

        // This message can be replaced by updateICAOStatus, which runs afterward and sets the
        // label whenever an attribute fails.
        if (frameData.getFaceList().size() > 1) {
            lblPreviewStatus.setText("Too many objects");
        }

        // getGraphics creates a new Graphics2D on each call; it is released with dispose once this
        // frame's drawing is done.
        Graphics2D g2d = (Graphics2D) offscreenBuffer.getGraphics();
        g2d.drawImage(frameData.getBufferedImage(), 0, 0, null);
        drawBoundingBox(g2d, frameData.getFaceList(), frameData.getVisualObjectList());

        g2d.dispose();
        flushBuffer();

    }

    /**
     * Draws a box for each face using the visual object at the same index, so objectList must hold
     * at least as many entries as faceList. Only the first face gets a thick outline and the score
     * text. Each non-null Face also gets eye circles and crosshairs.
     */
    private synchronized void drawBoundingBox(Graphics2D g2d, List<Face> faceList, List<VisualObject> objectList) {
        if (faceList != null && faceList.size() > 0) {
            // Yellow marks a box fully inside the buffer and red one that reaches outside; light
            // gray is used for the landmarks.
            Color primary = Color.yellow;
            Color secondary = Color.lightGray;
            Color primaryErr = Color.red;
            
            for (int i = 0; i < faceList.size(); i++) {

                RectangleF boundingBox = objectList.get(i).getBoundingBox();
                PointF topLeft = boundingBox.getTopLeft();
                PointF topRight = boundingBox.getTopRight();
                PointF bottomLeft = boundingBox.getBottomLeft();
                PointF bottomRight = boundingBox.getBottomRight();
                // Bounds are checked against the 640x480 buffer, not the canvas, because the box
                // coordinates are drawn into that buffer.
                boolean boxInside = com.prineno.face.utils.Math.isWithinBounds(new PointF[]{topLeft, topRight, bottomLeft, bottomRight}, offscreenBuffer.getWidth(), offscreenBuffer.getHeight());
                
                g2d.setColor(boxInside ? primary : primaryErr);
                // The first face is outlined with a 2-pixel line and the others with 1 pixel.
                g2d.setStroke(new BasicStroke((i == 0) ? 2 : 1));

                // The four edges are drawn top, right, bottom and left, with float coordinates
                // truncated to int pixels.
                g2d.drawLine((int) topLeft.getX(), (int) topLeft.getY(), (int) topRight.getX(), (int) topRight.getY());
                g2d.drawLine((int) topRight.getX(), (int) topRight.getY(), (int) bottomRight.getX(), (int) bottomRight.getY());
                g2d.drawLine((int) bottomLeft.getX(), (int) bottomLeft.getY(), (int) bottomRight.getX(), (int) bottomRight.getY());
                g2d.drawLine((int) bottomLeft.getX(), (int) bottomLeft.getY(), (int) topLeft.getX(), (int) topLeft.getY());

                Face face = faceList.get(i);
                if (face != null) {

                    if (i == 0) {
                        // The cast binds to getScore before the division, so this is integer
                        // division: a score of 7350.8 becomes 7350 and then 73.
                        int score = (int) face.getBasicInfo().getScore() / 100;

                        Font font = g2d.getFont();
                        Color color = g2d.getColor();

                        g2d.setFont(new Font("", Font.BOLD, 18));

                        // Only values strictly above 60 are green: 73 draws green, while 60 (from
                        // any score from 6000 up to just under 6100) draws red.
                        if (score > 60) {
                            g2d.setColor(Color.GREEN);
                        } else {
                            g2d.setColor(Color.RED);
                        }

                        g2d.drawString("Image Score : " + score, 10, 30);
                        // Restores the previous font and color so the bold 18-point font and the
                        // score color do not carry over into later drawing.
                        g2d.setFont(font);
                        g2d.setColor(color);
                    }

                    // The returned array follows the order of the requested ids, and the indexes 0
                    // to 6 below rely on that order.
                    FaceFeature[] features = face.getFeatures(new FaceFeatureId[]{
                        FaceFeatureId.NOSE_TIP,
                        FaceFeatureId.MOUTH_LEFT_CORNER,
                        FaceFeatureId.MOUTH_RIGHT_CORNER,
                        FaceFeatureId.LEFT_EYE_INNER_CORNER,
                        FaceFeatureId.LEFT_EYE_OUTER_CORNER,
                        FaceFeatureId.RIGHT_EYE_INNER_CORNER,
                        FaceFeatureId.RIGHT_EYE_OUTER_CORNER
                    });

                    Point noseTip = features[0].getPos().toPoint();
                    Point mouthLeftCorner = features[1].getPos().toPoint();
                    Point mouthRightCorner = features[2].getPos().toPoint();
                    Point leftEyeInnerCorner = features[3].getPos().toPoint();
                    Point leftEyeOuterCorner = features[4].getPos().toPoint();
                    Point rightEyeInnerCorner = features[5].getPos().toPoint();
                    Point rightEyeOuterCorner = features[6].getPos().toPoint();
                    Point leftEye = face.getBasicInfo().getLeftEye().toPoint();
                    Point rightEye = face.getBasicInfo().getRightEye().toPoint();

                    // Eye width is the corner-to-corner distance truncated to int, and it is used
                    // as the circle diameter.
                    int leftEyeWidth = (int) leftEyeInnerCorner.getDistanceTo(leftEyeOuterCorner);
                    int rightEyeWidth = (int) rightEyeInnerCorner.getDistanceTo(rightEyeOuterCorner);

                    g2d.setStroke(new BasicStroke(1));
                    g2d.setColor(secondary);
                    // The circle is centred on the eye point: for a width of 25 and an eye at
                    // (200, 150), 25/2 is 12, so the oval's box starts at (188, 138) and is 25x25.
                    g2d.drawOval(leftEye.getX() - (leftEyeWidth / 2), leftEye.getY() - (leftEyeWidth / 2), leftEyeWidth, leftEyeWidth);

                    g2d.drawOval(rightEye.getX() - (rightEyeWidth / 2), rightEye.getY() - (rightEyeWidth / 2), rightEyeWidth, rightEyeWidth);

                    // Marks the nose tip and both mouth corners; the eye corners are used only to
                    // size the circles.
                    drawCrosshair(g2d, secondary, noseTip);
                    drawCrosshair(g2d, secondary, mouthLeftCorner);
                    drawCrosshair(g2d, secondary, mouthRightCorner);

                }
            }
        }
    }

    /**
     * Draws a plus sign 13 pixels across (6 on each side of p, plus p itself) and leaves g set to
     * the given color.
     */
    private void drawCrosshair(Graphics2D g, Color color, Point p) {
        g.setColor(color);
        g.drawLine(p.getX() - 6, p.getY(), p.getX() + 6, p.getY());
        g.drawLine(p.getX(), p.getY() - 6, p.getX(), p.getY() + 6);
    }

    /**
     * Shows the message for the first failing attribute in list order and stops there, so list
     * order decides which problem is reported. Most attributes fail when their dependencies are
     * not OK or their range status is not IN_RANGE. Glasses and heavy frame instead fail on any
     * score above 0. Ids with no case leave the label unchanged.
     */
    public void updateICAOStatus() {
        List<FaceAttribute> icaoAttributes = getFrameData().getIcaoAttributes();
        // A frame without ICAO results keeps whatever label updatePreview set.
        if(icaoAttributes == null) {
            // no need to update UI
            return;
        }
        boolean violated = false;
        for (FaceAttribute curAttribute : icaoAttributes) {
            // Once a message has been set, the loop exits before it checks the next attribute.
            if(violated) {
                break;
            }
            switch (curAttribute.getId()) {
                case SHARPNESS:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Sharpness not ok");
                        violated = true;
                    }
                    break;
                case CONTRAST:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Contrast not OK");
                        violated = true;
                    }
                    break;
                case BRIGHTNESS:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Brightness not OK");
                        violated = true;
                    }
                    break;
                case UNIQUE_INTENSITY_LEVELS:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Very few unique intensity levels.");
                        violated = true;
                    }
                    break;
                case SHADOW:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Global shadow present");
                        violated = true;
                    }
                    break;
                case NOSE_SHADOW:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Local shadow present");
                        violated = true;
                    }
                    break;
                case EYE_GAZE:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Eye gaze not ok");
                        violated = true;
                    }
                    break;
                // ROLL and YAW share the same message, so the label does not say which rotation
                // failed.
                case ROLL:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Rotation not ok");
                        violated = true;
                    }
                    break;
                case PITCH:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Pitch not ok");
                        violated = true;
                    }
                    break;
                case YAW:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Rotation not ok");
                        violated = true;
                    }
                    break;
                case EYE_STATUS_L:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Closed,narrowed or bulged left eye");
                        violated = true;
                    }
                    break;
                case EYE_STATUS_R:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Closed,narrowed or bulged right eye");
                        violated = true;
                    }
                    break;
                case GLASS_STATUS:
                    // Uses the score instead of the statuses: any value above 0 counts as glasses
                    // present.
                    if (curAttribute.getScore() > 0) {
                        lblPreviewStatus.setText("Glasses present");
                        violated = true;
                    }
                    break;
                case HEAVY_FRAME:
                    if (curAttribute.getScore() > 0) {
                        lblPreviewStatus.setText("Heavy frame glasses present");
                        violated = true;
                    }
                    break;
                case MOUTH_STATUS:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Open mouth , showing teeth or round lips present");
                        violated = true;
                    }
                    break;
                case BACKGROUND_UNIFORMITY:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Non uniform background");
                        violated = true;
                    }
                    break;
                case RED_EYE_L:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Red eye effect present");
                        violated = true;
                    }
                    break;
                case RED_EYE_R:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {
                        lblPreviewStatus.setText("Red eye effect present");
                        violated = true;
                    }
                    break;
                case FACE_CONFIDENCE:
                    if (curAttribute.getDependencyStatus() != FaceAttributeDependenciesStatus.OK
                            || curAttribute.getRangeStatus() != FaceAttributeRangeStatus.IN_RANGE) {

                        lblPreviewStatus.setText("Low confident face");
                        violated = true;
                    }
                    break;
            }
        }
    }

    /**
     * Ignores notifications from anything other than a NewFrameCommand. Clearing the label first
     * means a frame with no problems shows an empty label. Running updateICAOStatus after
     * updatePreview lets an attribute message override "Too many objects".
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof NewFrameCommand) {
            lblPreviewStatus.setText("");
            NewFrameCommand newFrame = ((NewFrameCommand) o);
            setFrameData(newFrame.getFrameData());
            updatePreview();
            updateICAOStatus();
        }
    }

}
