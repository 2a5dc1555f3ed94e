// Stand-in for the face library: whether an attribute's dependencies were met.
package com.innovatrics.iface.enums;

public enum FaceAttributeDependenciesStatus {
    OK, NOT_OK
}
