/*
 * Carries one face attribute through evaluation: its identity (SDK id, label, raw-value flag) and
 * the result fields filled in later (dependency status, range status, score). getStatus turns the
 * two statuses into a pass or fail label. clone copies the identity with the results reset to a
 * failing default.
 */
package com.prineno.face.model;

import com.innovatrics.iface.enums.FaceAttributeDependenciesStatus;
import com.innovatrics.iface.enums.FaceAttributeId;
import com.innovatrics.iface.enums.FaceAttributeRangeStatus;

public class FaceAttribute implements Cloneable {

    /**
     * Results start unset: both statuses are null and score is 0, so getStatus reports NOT OK
     * until both statuses are assigned.
     */
    public FaceAttribute(FaceAttributeId id, String name, boolean wantRawValue) {
        this.name = name;
        this.id = id;
        this.wantRawValue = wantRawValue;
    }

    private FaceAttributeId id;
    private String name;
    private boolean wantRawValue;
    private FaceAttributeDependenciesStatus dependencyStatus;
    private FaceAttributeRangeStatus rangeStatus;
    private float score;

    public FaceAttributeId getId() {
        return id;
    }

    public void setId(FaceAttributeId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isWantRawValue() {
        return wantRawValue;
    }

    public void setWantRawValue(boolean wantRawValue) {
        this.wantRawValue = wantRawValue;
    }

    public FaceAttributeDependenciesStatus getDependencyStatus() {
        return dependencyStatus;
    }

    public void setDependencyStatus(FaceAttributeDependenciesStatus dependencyStatus) {
        this.dependencyStatus = dependencyStatus;
    }

    public FaceAttributeRangeStatus getRangeStatus() {
        return rangeStatus;
    }

    public void setRangeStatus(FaceAttributeRangeStatus rangeStatus) {
        this.rangeStatus = rangeStatus;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Passes only when dependencies are OK and the value is IN_RANGE; a null or any other status
     * on either side gives NOT OK.
     */
    public String getStatus() {
        return dependencyStatus == FaceAttributeDependenciesStatus.OK && rangeStatus == FaceAttributeRangeStatus.IN_RANGE ? "OK" : "NOT OK";
    }

    /**
     * Builds a new object instead of calling super.clone, so it never throws the declared
     * exception. The copy's results are reset (score 0, NOT_OK, TOO_LOW), so its getStatus returns
     * NOT OK until fresh results are set.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FaceAttribute cloned = new FaceAttribute(id, name, wantRawValue);
        cloned.setScore(0);
        cloned.setDependencyStatus(FaceAttributeDependenciesStatus.NOT_OK);
        cloned.setRangeStatus(FaceAttributeRangeStatus.TOO_LOW);
        return cloned;
    }
}
