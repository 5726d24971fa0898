/*
 * Adds a Records list of LessonCheckPoint entries to BaseBean, storing and returning the caller's
 * list reference as given.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class LessonCheckPointBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private List<LessonCheckPoint> Records;

    public List<LessonCheckPoint> getRecords() {
        return Records;
    }

    public void setRecords(List<LessonCheckPoint> records) {
        Records = records;
    }
}
