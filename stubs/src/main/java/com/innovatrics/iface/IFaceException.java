// Stand-in for the face library's error.
package com.innovatrics.iface;

public class IFaceException extends RuntimeException {

    public IFaceException(String message) {
        super(message);
    }
}
