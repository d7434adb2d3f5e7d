// Stand-in for guideview's Component: a view placed beside the highlighted target.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for guideview's Component: a view placed beside the highlighted target.
 */
public interface Component {

    /** getAnchor: above the target; anything else: below it */
    int ANCHOR_TOP = 2;
    int ANCHOR_BOTTOM = 4;

    /** getFitPosition: centred on the target, or aligned with its left or right edge */
    int FIT_CENTER = 16;
    int FIT_START = 32;
    int FIT_END = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    /** Added to the x position */
    int getXOffset();

    /** Gap between the target and the view */
    int getYOffset();
}
