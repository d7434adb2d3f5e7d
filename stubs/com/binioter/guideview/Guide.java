// Stand-in for guideview's Guide: the overlay that dims the activity and highlights the target.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for guideview's Guide: an overlay on the activity's window that dims it, leaves the
 * target clear and places the components above or below it. It takes every touch.
 */
public class Guide {

    private final GuideBuilder mBuilder;
    private MaskView mMask;

    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    public void show(Activity activity) {
        mMask = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mBuilder.mComponents) mMask.addView(component.getView(inflater));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mMask,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mBuilder.mListener != null) mBuilder.mListener.onShown();
    }

    public void dismiss() {
        if (mMask == null) return;
        ((ViewGroup) mMask.getParent()).removeView(mMask);
        mMask = null;
        if (mBuilder.mListener != null) mBuilder.mListener.onDismiss();
    }

    private final class MaskView extends ViewGroup {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mTarget = new RectF();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            mPaint.setColor(Color.argb(mBuilder.mAlpha, 0, 0, 0));
            setOnClickListener(v -> {
                if (mBuilder.mAutoDismiss) dismiss();
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] target = new int[2];
            int[] own = new int[2];
            View view = mBuilder.mTargetView;
            view.getLocationInWindow(target);
            getLocationInWindow(own);
            float left = target[0] - own[0];
            float top = target[1] - own[1];
            mTarget.set(left, top, left + view.getWidth(), top + view.getHeight());
            // Everything outside the rounded target rect is dimmed
            mPath.reset();
            mPath.addRoundRect(mTarget, mBuilder.mCorner, mBuilder.mCorner, Path.Direction.CW);
            mPath.setFillType(Path.FillType.INVERSE_WINDING);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = mBuilder.mComponents.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x = component.getFitPosition() == Component.FIT_START ? (int) mTarget.left
                        : component.getFitPosition() == Component.FIT_END ? (int) mTarget.right - w
                        : (int) mTarget.centerX() - w / 2;
                x += component.getXOffset();
                int y = component.getAnchor() == Component.ANCHOR_TOP
                        ? (int) mTarget.top - h - component.getYOffset()
                        : (int) mTarget.bottom + component.getYOffset();
                child.layout(x, y, x + w, y + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
