/*
 * Abstract base for quiz fragments: each subclass must implement starting and stopping play and
 * showing and resetting results.
 */
package com.teldaza.interlife.fragment;

import android.support.v4.app.Fragment;

/**
 * 测验Fragment基础类，设定所有测试Fragment使用的方法
 */
public abstract class BaseTestFragment extends Fragment {
    abstract public void startPlayTask();
    abstract public void stopPlay();
    abstract public void showResult();
    abstract public void resetResult();
    
}
