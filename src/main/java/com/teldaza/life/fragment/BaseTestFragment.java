/*
 * Declares the hooks each test fragment must implement: start the evaluation playback, stop it,
 * show the result and reset it.
 */
package com.teldaza.life.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseTestFragment extends Fragment {

    /**
     * 开始评测
     */
    public abstract void startPlayTask();
    
    /**
     * 停止播放
     */
    public abstract void stopPlay();
    
    /**
     * 评测结果
     */
    public abstract void showResult();
    
    /**
     * 重置结果
     */
    public abstract void resetResult();
    
    
}
