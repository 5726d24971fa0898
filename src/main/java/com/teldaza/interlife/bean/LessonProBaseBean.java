/*
 * Adds a Records list of LessonProBean entries to BaseBean, storing and returning the caller's
 * list reference directly.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class LessonProBaseBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private List<LessonProBean> Records;

    public List<LessonProBean> getRecords() {
        return Records;
    }

    public void setRecords(List<LessonProBean> records) {
        Records = records;
    }

}
