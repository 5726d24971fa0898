/*
 * Plain holder of five values keyed by Lid: a float Progress, the Obtained and Total counts, and
 * an int Status code.
 */
package com.teldaza.interlife.bean;

public class LessonProBean {
    private String Lid;
    /**
     * Stored exactly as supplied; nothing here works it out from Obtained and Total, so the values
     * stay independent when set separately.
     */
    private float Progress;
    private int Obtained;
    private int Total;
    private int Status;

    public String getLid() {
        return Lid;
    }

    public void setLid(String lid) {
        Lid = lid;
    }

    public float getProgress() {
        return Progress;
    }

    public void setProgress(float progress) {
        Progress = progress;
    }

    public int getObtained() {
        return Obtained;
    }

    public void setObtained(int obtained) {
        Obtained = obtained;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

}
