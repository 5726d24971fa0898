/*
 * Adds one int Result to BaseBean; an unset result reads as 0.
 */
package com.teldaza.interlife.bean;

public class SysTopicProResultBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    private int Result;

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

}
