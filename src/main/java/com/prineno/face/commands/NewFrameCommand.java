/*
 * Processes one webcam frame. trackObjects feeds the frame to the tracker and collects the faces
 * of tracked objects. computeICAOScores runs detection on the same image and scores the first face
 * against the configured ICAO attributes. execute runs both, in that order, and then notifies
 * observers. All results go into the one FrameData built in the constructor, and the shared
 * context comes from GlobalRegistry, so execute fails if the context has not been registered.
 */
package com.prineno.face.commands;

import com.innovatrics.commons.img.RawBGRImage;
import com.innovatrics.commons.pc.RawImageUtils;
import com.innovatrics.iface.Face;
import com.innovatrics.iface.IFaceException;
import com.innovatrics.iface.VisualObject;
import com.innovatrics.iface.enums.FaceAttributeDependenciesStatus;
import com.innovatrics.iface.enums.FaceAttributeId;
import com.innovatrics.iface.enums.FaceAttributeRangeStatus;
import com.innovatrics.iface.enums.TrackedObjectFaceType;
import com.innovatrics.iface.enums.TrackedObjectState;
import com.prineno.face.builder.FaceCaptureContext;
import com.prineno.face.enums.CommandType;
import com.prineno.face.model.FaceAttribute;
import com.prineno.face.model.FrameData;
import com.prineno.face.registry.GlobalRegistry;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javafx.application.Platform;

public class NewFrameCommand extends Observable implements ICommand, Comparable {

    private FrameData frameData;

    /**
     * The face and object lists start empty and are filled by trackObjects; the ICAO list is set
     * only by computeICAOScores.
     */
    public NewFrameCommand(BufferedImage newImage) {


        List<Face> faceList = new ArrayList<>();
        List<VisualObject> visualObjectList = new ArrayList<>();

        frameData = new FrameData(newImage, faceList, visualObjectList);

    }


    public FrameData getFrameData() {
        return frameData;
    }

    public void setFrameData(FrameData frameData) {
        this.frameData = frameData;
    }

    public void computeICAOScores() throws Exception {

        FaceCaptureContext faceCaptureContext = (FaceCaptureContext) GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
        if (faceCaptureContext == null)
            throw new Exception("Face capture context is null");

        if (frameData != null) {

            RawBGRImage rawImage = RawImageUtils.toRawBGRImage(frameData.getBufferedImage());

            // Detection runs anew on this frame, separate from tracking, and only the first
            // returned face is scored; with no faces, the frame gets no ICAO list.
            Face[] faces = faceCaptureContext.getFaceHandler().detectFaces(rawImage, 40, 200, 1);

            if (faces != null && faces.length > 0) {

                Face face = faces[0];

                List<FaceAttribute> attrList = new ArrayList<>();
                float score = 0;

                for (FaceAttribute nowAttribute : faceCaptureContext.getConfig().icaoAttributes) {

                    try {

                        // A clone of each configured attribute receives the score and statuses,
                        // rather than the config entry itself.
                        final FaceAttribute nowAttributeClone = (FaceAttribute) nowAttribute.clone();

                        score = face.getAttribute(nowAttribute.getId());

                        // Eye distance, glass status and heavy frame get only a score; every other
                        // attribute also gets its dependency status and range status.
                        if (nowAttribute.getId() != FaceAttributeId.EYE_DISTANCE && nowAttribute.getId() != FaceAttributeId.GLASS_STATUS && nowAttribute.getId() != FaceAttributeId.HEAVY_FRAME) {

                            final FaceAttributeDependenciesStatus dependencyStatus = face.getAttributeDependenciesStatus(nowAttribute.getId());
                            final FaceAttributeRangeStatus rangeStatus = face.getAttributeRangeStatus(nowAttribute.getId());

                            nowAttributeClone.setScore(score);
                            nowAttributeClone.setDependencyStatus(dependencyStatus);
                            nowAttributeClone.setRangeStatus(rangeStatus);

                            attrList.add(nowAttributeClone);

                        } else {

                            nowAttributeClone.setScore(score);

                            attrList.add(nowAttributeClone);

                        }

                    } catch (IFaceException fe) {
                        // A failure on one attribute is logged and that attribute is left out, so
                        // the list can be shorter than the config list.
                        System.err.println(fe.getMessage());
                    }


                }

                frameData.setIcaoAttributes(attrList);

            }


        }

    }

    /**
     * The tracker gets the time elapsed since the context start time as the frame timestamp and
     * updates the shared object slots in place, so the states read below reflect this frame.
     */
    public void trackObjects() throws Exception {

        //convert buffer image to raw image
        RawBGRImage rawImage = RawImageUtils.toRawBGRImage(frameData.getBufferedImage());

        //get the face capturing context or initialized data
        FaceCaptureContext faceCaptureContext = (FaceCaptureContext) GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
        if (faceCaptureContext == null)
            throw new Exception("Face capture context is null");

        // Tracks faces in the image.
        faceCaptureContext.getVisualObjectHandler().trackObjects(rawImage, System.currentTimeMillis() - faceCaptureContext.getStartTime(), faceCaptureContext.getObjects());

        for (VisualObject object : faceCaptureContext.getObjects()) {

            // Collect the last face of every tracked object.
            if (object.getState() == TrackedObjectState.TRACKED) {
                // The face and its object are added in the same step, so both lists stay the same
                // length and match by index.
                frameData.getFaceList().add(object.getFace(TrackedObjectFaceType.LAST));
                frameData.getVisualObjectList().add(object);
            }

            // Reset objects that are no longer tracked.
            else if (object.getState() == TrackedObjectState.LOST) {
                object.clean();
            }

        }

    }

    /**
     * Throws before any work if the context is missing; otherwise it tracks, then scores, then
     * notifies.
     */
    @Override
    public void execute() throws Exception {

        FaceCaptureContext faceCaptureContext = (FaceCaptureContext) GlobalRegistry.get(GlobalRegistry.FACE_CAPTURE_CONTEXT_KEY);
        if (faceCaptureContext == null)
            throw new Exception("Face context is null");

        trackObjects();

        computeICAOScores();

        // setChanged is needed because notifyObservers does nothing without it; runLater moves the
        // notification onto the JavaFX application thread so observers can update the UI.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        });

    }


    @Override
    public CommandType getCommandType() {
        return CommandType.NEW_FRAME;
    }

    @Override
    public int compareTo(Object o) {
        return 1;
    }
}
