/*
 * Holds the shared state of a face capture session: the webcam list and active camera, the face
 * SDK instance with its detection and tracking handlers, a fixed pool of tracked objects, a start
 * time, an observer and a config. The nested builder creates one empty context, and each build
 * step fills part of it and returns the builder for chaining. build hands back that same instance.
 * The commands read the finished context from GlobalRegistry, so it has to be built and registered
 * before they run.
 */
package com.prineno.face.builder;

import com.github.sarxos.webcam.Webcam;
import com.innovatrics.iface.Face;
import com.innovatrics.iface.FaceHandler;
import com.innovatrics.iface.IFace;
import com.innovatrics.iface.VisualObject;
import com.innovatrics.iface.VisualObjectHandler;
import com.innovatrics.iface.enums.Parameter;
import com.innovatrics.iface.enums.SegmentationMatting;
import com.prineno.face.model.Config;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Observer;

public class FaceCaptureContext {


    /**
     * Every webcam visible when buildCaptureDevice ran; the active camera is chosen separately by
     * name.
     */
    private List<Webcam> webcamList;

    private Webcam activeWebCam;

    private IFace iface;

    private Face face;

    private FaceHandler faceHandler;

    private VisualObjectHandler visualObjectHandler;

    /**
     * Reusable tracking slots passed to the tracker on every frame; their count caps how many
     * faces can be tracked at once.
     */
    private VisualObject[] objects;

    private FaceCaptureContext faceCaptureContext;

    private Observer observer;

    private Config config;

    /**
     * Epoch milliseconds taken by buildStartTime; each frame's timestamp is given to the tracker
     * as the time elapsed since this value.
     */
    private long startTime;


    public FaceCaptureContext(){

    }


    public List<Webcam> getWebcamList() {
        return webcamList;
    }


    public Webcam getActiveWebCam() {
        return activeWebCam;
    }

    public void setActiveWebCam(Webcam activeWebCam) {
        this.activeWebCam = activeWebCam;
    }

    public IFace getIface() {
        return iface;
    }

    public void setIface(IFace iface) {
        this.iface = iface;
    }

    public Face getFace() {
        return face;
    }

    public  FaceHandler getFaceHandler() {
        return faceHandler;
    }

    public VisualObjectHandler getVisualObjectHandler() {
        return visualObjectHandler;
    }

    public VisualObject[] getObjects() {
        return objects;
    }

    public FaceCaptureContext getFaceCaptureContext() {
        return faceCaptureContext;
    }

    public long getStartTime() {
        return startTime;
    }

    public Observer getObserver() {
        return observer;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * All steps write into the one context created in the constructor, so calling build or
     * getFaceCaptureContext early returns a partly filled object that later steps keep changing.
     */
    public static class FaceCaptureContextBuilder implements IFaceCaptureContextBuilder{

        private FaceCaptureContext faceCaptureContext;


        public FaceCaptureContextBuilder(){

            faceCaptureContext = new FaceCaptureContext();

        }

        @Override
        public IFaceCaptureContextBuilder buildCaptureDevice(String name) throws Exception {
            faceCaptureContext.webcamList = Webcam.getWebcams();

            faceCaptureContext.activeWebCam = Webcam.getWebcamByName(name);

            // A null from getWebcamByName, meaning no camera matched the name, is turned into a
            // checked exception here.
            if(faceCaptureContext.activeWebCam == null){
                throw new Exception("No face capture device attached.");
            }

            return this;
        }

        @Override
        public IFaceCaptureContextBuilder buildFaceLibrary() throws Exception {

            faceCaptureContext.iface = IFace.getInstance();

            final InputStream is = new FileInputStream("C:/ProgramData/IFaceDemo/DemoLicense.lic");
            if (is == null) throw new Exception("IFACE SDK License not found");

            final DataInputStream dis = new DataInputStream(is);
            // The buffer is sized from available(), which for a file stream is the count of bytes
            // left to read, so readFully loads the whole license file.
            final byte [] licData = new byte[is.available()];
            dis.readFully(licData);

            try {
                faceCaptureContext.iface.initWithLicence(licData);
            }
            catch (Exception e){

            }

            faceCaptureContext.faceHandler = new FaceHandler();
            faceCaptureContext.faceHandler.setParam(Parameter.FACE_CROP_FULLFRONTAL_EXTENDED_SCALE,"50");
            faceCaptureContext.faceHandler.setParam(Parameter.SEGMENTATION_MATTING_TYPE, SegmentationMatting.GLOBAL.toString());
            faceCaptureContext.faceHandler.setParam(Parameter.FACEDET_SPEED_ACCURACY_MODE, "accurate");

            // The tracking handler is built on the face handler, so tracked faces use the
            // detection settings set just above.
            faceCaptureContext.visualObjectHandler = new VisualObjectHandler(faceCaptureContext.faceHandler);
            // Only faces whose eye distance lies between 50 and 100 are tracked, and the tracker
            // searches for new faces every 2000 ms.
            faceCaptureContext.visualObjectHandler.setParam(Parameter.TRACK_MIN_EYE_DISTANCE, "50");
            faceCaptureContext.visualObjectHandler.setParam(Parameter.TRACK_MAX_EYE_DISTANCE, "100");
            faceCaptureContext.visualObjectHandler.setParam(Parameter.TRACK_FACE_DISCOVERY_FREQUENCE_MS, "2000");

            // Ten slots, so at most ten faces can be tracked in a single frame.
            faceCaptureContext.objects = new VisualObject[10];
            for (int i = 0; i < faceCaptureContext.objects.length; i++) {
                faceCaptureContext.objects[i] = new VisualObject(faceCaptureContext.visualObjectHandler);
            }

            return this;
        }

        @Override
        public FaceCaptureContext build() {
            return faceCaptureContext;
        }

        @Override
        public FaceCaptureContext getFaceCaptureContext() {
            return this.faceCaptureContext;
        }

        @Override
        public IFaceCaptureContextBuilder buildStartTime() throws Exception {

            faceCaptureContext.startTime = System.currentTimeMillis();

            return this;
        }

        @Override
        public IFaceCaptureContextBuilder withObserver(Observer observer) throws Exception {
            faceCaptureContext.observer = observer;

            return this;
        }

        @Override
        public IFaceCaptureContextBuilder withConfig(Config config) throws Exception {
            faceCaptureContext.config = config;

            return this;
        }
    }

}
