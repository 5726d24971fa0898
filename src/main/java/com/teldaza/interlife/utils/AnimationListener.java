package com.teldaza.interlife.utils;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 动画监听: override only the callbacks needed.
 */
public abstract class AnimationListener extends AnimatorListenerAdapter {
}
