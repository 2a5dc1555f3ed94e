package com.prineno.face.model;

import com.innovatrics.iface.Face;
import com.innovatrics.iface.VisualObject;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * One webcam frame: its picture, the faces tracked in it with their visual objects in the same
 * order, and the ICAO attributes scored on it (null until a face was scored).
 */
public class FrameData {

    public FrameData(BufferedImage bufferedImage, List<Face> faceList, List<VisualObject> visualObjectList) {
        this.bufferedImage = bufferedImage;
        this.faceList = faceList;
        this.visualObjectList = visualObjectList;
    }

    private BufferedImage bufferedImage;
    private List<Face> faceList;
    private List<VisualObject> visualObjectList;
    private List<FaceAttribute> icaoAttributes;

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    public List<Face> getFaceList() {
        return faceList;
    }

    public List<VisualObject> getVisualObjectList() {
        return visualObjectList;
    }

    public List<FaceAttribute> getIcaoAttributes() {
        return icaoAttributes;
    }

    public void setIcaoAttributes(List<FaceAttribute> icaoAttributes) {
        this.icaoAttributes = icaoAttributes;
    }
}
