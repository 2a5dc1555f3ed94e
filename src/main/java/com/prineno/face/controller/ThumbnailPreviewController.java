package com.prineno.face.controller;

import com.prineno.face.model.FaceAttribute;
import com.prineno.face.model.FrameData;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/**
 * Preview window of one captured thumbnail: the frame's picture and its ICAO attributes.
 */
public class ThumbnailPreviewController {

    @FXML
    private ImageView previewImage;
    @FXML
    private TableView<FaceAttribute> icaoTable;

    private FrameData frameData;
    private Stage stage;

    public void setFrameData(FrameData frameData) {
        this.frameData = frameData;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void drawImage() {
        previewImage.setImage(SwingFXUtils.toFXImage(frameData.getBufferedImage(), null));
    }

    /**
     * One row per ICAO attribute with its name, score and status; empty when the frame has none.
     */
    public void decorateICAOTable() {
        icaoTable.getItems().clear();
        if (frameData.getIcaoAttributes() != null) {
            icaoTable.getItems().addAll(frameData.getIcaoAttributes());
        }
    }
}
