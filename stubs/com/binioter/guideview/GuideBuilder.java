// Stand-in for guideview's GuideBuilder: the settings of a Guide.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for guideview's GuideBuilder: the settings of a Guide.
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    final List<Component> mComponents = new ArrayList<>();
    View mTargetView;
    boolean mAutoDismiss;
    int mCorner;
    int mAlpha;
    OnVisibilityChangedListener mListener;

    public GuideBuilder setTargetView(View view) {
        mTargetView = view;
        return this;
    }

    /** true: a tap anywhere on the overlay dismisses it */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    /** Corner radius of the clear area around the target, in px */
    public GuideBuilder setHighTargetCorner(int corner) {
        mCorner = corner;
        return this;
    }

    /** Alpha (0 - 255) of the black overlay */
    public GuideBuilder setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        mComponents.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
