/*
 * Adds a Records list of LessonProCpBean entries to BaseBean, storing and returning the caller's
 * list reference directly.
 */
package com.teldaza.interlife.bean;

import java.util.List;

public class LessonProCpBaseBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private List<LessonProCpBean> Records;

    public List<LessonProCpBean> getRecords() {
        return Records;
    }

    public void setRecords(List<LessonProCpBean> records) {
        Records = records;
    }
}
