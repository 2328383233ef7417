/*
 * Holds a user's real-name certification result for other classes to read.
 * CertificationResultActivity uses the status, failure count and scene type to choose which result
 * view to show.
 */
package prj.chameleon.certification;

import com.google.gson.Gson;

public class CertificationInfo {
    private int age;
    private int certificationFailureTime;
    private int certificationStatus;
    private String pi;
    private int sceneType;

    public void setAge(int age) {
        this.age = age;
    }

    public void setCertificationStatus(int certificationStatus) {
        this.certificationStatus = certificationStatus;
    }

    public void setCertificationFailureTime(int certificationFailureTime) {
        this.certificationFailureTime = certificationFailureTime;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getAge() {
        return age;
    }

    public int getCertificationFailureTime() {
        return certificationFailureTime;
    }

    public int getCertificationStatus() {
        return certificationStatus;
    }

    public String getPi() {
        return pi;
    }

    public int getSceneType() {
        return sceneType;
    }

    @Override
    public String toString() {
        // Gson serializes every field by reflection; with its default settings a null pi is left
        // out of the JSON rather than written as null.
        return new Gson().toJson(this);
    }
}
