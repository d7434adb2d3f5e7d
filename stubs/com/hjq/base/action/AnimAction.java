package com.hjq.base.action;

/**
 * Stand-in for the com.hjq.base AnimAction: window animation styles, taken from the framework.
 */
public interface AnimAction {

    /** Scale and fade, as a dialog opens */
    int ANIM_IOS = android.R.style.Animation_Dialog;

    /** Slide in from the bottom */
    int ANIM_BOTTOM = android.R.style.Animation_InputMethod;
}
