package com.teldaza.interlife.widget.videoview;

/**
 * Compile flags. Declaring them as constants allows the Java compiler to perform
 * dead code detection when compiling.
 */
public class Pragma {
    /**
     * As a compile-time constant, code guarded by it is dropped when compiling if set to false.
     */
    public static final boolean ENABLE_VERBOSE = true;
}
