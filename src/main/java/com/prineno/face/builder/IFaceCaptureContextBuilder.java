/*
 * Declares the chainable build steps that fill a FaceCaptureContext (camera, face library, start
 * time, observer and config), plus two ways to get the result.
 */
package com.prineno.face.builder;

import com.prineno.face.model.Config;

import java.util.Observer;

public interface IFaceCaptureContextBuilder {

    IFaceCaptureContextBuilder buildCaptureDevice(String name) throws Exception;

    IFaceCaptureContextBuilder buildFaceLibrary() throws Exception;

    IFaceCaptureContextBuilder buildStartTime() throws Exception;

    IFaceCaptureContextBuilder withObserver(Observer observer) throws Exception;

    IFaceCaptureContextBuilder withConfig(Config config) throws Exception;

    FaceCaptureContext build();

    FaceCaptureContext getFaceCaptureContext();

}
