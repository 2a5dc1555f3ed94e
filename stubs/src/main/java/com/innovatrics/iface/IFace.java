// Stand-in for the face library's engine. It can check no licence, so it refuses every one.
package com.innovatrics.iface;

public class IFace {

    private static final IFace INSTANCE = new IFace();

    public static IFace getInstance() {
        return INSTANCE;
    }

    public void initWithLicence(byte[] licence) {
        throw new IFaceException("Licence refused: the face library stand-in checks no licence.");
    }

    /** Releases nothing. */
    public void terminate() {
    }
}
