/*
 * Draws a bubble: a rounded box with a triangular arrow on one side and an optional shadow. The
 * Builder holds the settings and takes the arrow height (6dp) and corner radius (8dp) from the
 * screen density. apply installs the drawable as a view's background and pads the view to match.
 * Whenever the bounds change, onBoundsChange rebuilds a single path: the bounds shrunk by the
 * shadow, with the arrow's side pulled in by the arrow height, joined with the triangle. draw
 * fills that path with a paint that carries the shadow layer.
 */
package com.selviro.ggpro.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Bubble background: a rounded box with a shadow and an arrow on one side.
 */
public final class ArrowDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Builder mBuilder;

    private ArrowDrawable(Builder builder) {
        mBuilder = builder;
        mPaint.setColor(builder.mBackgroundColor);
        if (builder.mShadowSize > 0) {
            // The shadow is semi-transparent black with no offset, and its blur radius is half the
            // space left for it.
            mPaint.setShadowLayer(builder.mShadowSize / 2f, 0, 0, 0x40000000);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Builder b = mBuilder;
        float arrow = b.mArrowHeight;
        RectF box = new RectF(bounds);
        // The inset leaves room inside the bounds for the shadow on every side.
        box.inset(b.mShadowSize, b.mShadowSize);
        float tipX, tipY;
        Path triangle = new Path();
        // For arrows on the top or bottom edge, the arrow's position runs along x; for the left or
        // right edge, it runs along y.
        boolean vertical = b.mArrowOrientation == Gravity.TOP || b.mArrowOrientation == Gravity.BOTTOM;
        // Where the arrow sits along its side
        float start = vertical ? box.left : box.top;
        float end = vertical ? box.right : box.bottom;
        float along;
        if (b.mArrowGravity == Gravity.LEFT || b.mArrowGravity == Gravity.TOP) {
            // The triangle's base spans along ± arrow, so this keeps its edge exactly where the
            // rounded corner ends. Example: with density 2, arrow 12, radius 16 and start 10,
            // along is 38, so the base spans 26 to 50 and the corner ends at 26.
            along = start + b.mRadius + arrow;
        } else if (b.mArrowGravity == Gravity.RIGHT || b.mArrowGravity == Gravity.BOTTOM) {
            along = end - b.mRadius - arrow;
        } else {
            along = (start + end) / 2;
        }
        switch (b.mArrowOrientation) {
            case Gravity.LEFT:
                tipX = box.left;
                // The box gives up the arrow's height on that side, so the tip stays on the
                // original edge and the base, 2 × arrow wide, sits on the new edge.
                box.left += arrow;
                triangle.moveTo(tipX, along);
                triangle.lineTo(box.left, along - arrow);
                triangle.lineTo(box.left, along + arrow);
                break;
            case Gravity.RIGHT:
                tipX = box.right;
                box.right -= arrow;
                triangle.moveTo(tipX, along);
                triangle.lineTo(box.right, along + arrow);
                triangle.lineTo(box.right, along - arrow);
                break;
            case Gravity.BOTTOM:
                tipY = box.bottom;
                box.bottom -= arrow;
                triangle.moveTo(along, tipY);
                triangle.lineTo(along - arrow, box.bottom);
                triangle.lineTo(along + arrow, box.bottom);
                break;
            // Gravity.TOP and any value not handled above both put the arrow on top.
            default:
                tipY = box.top;
                box.top += arrow;
                triangle.moveTo(along, tipY);
                triangle.lineTo(along + arrow, box.top);
                triangle.lineTo(along - arrow, box.top);
                break;
        }
        triangle.close();
        mPath.reset();
        mPath.addRoundRect(box, b.mRadius, b.mRadius, Path.Direction.CW);
        // The union makes one outline, so the fill and the shadow follow box and arrow together
        // without a seam.
        mPath.op(triangle, Path.Op.UNION);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The bubble leaves the rest of its bounds transparent, so its opacity is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public static final class Builder {

        private int mArrowOrientation = Gravity.TOP;
        private int mArrowGravity = Gravity.CENTER;
        private int mShadowSize;
        private int mBackgroundColor = 0xFFFFFFFF;
        private final int mArrowHeight;
        private final int mRadius;

        public Builder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // Cast to int, so fractions are dropped: at density 2.75, 16.5 becomes 16 and 22 stays
            // 22.
            mArrowHeight = (int) (6 * density);
            mRadius = (int) (8 * density);
        }

        /** Side the arrow is on: Gravity.TOP, BOTTOM, LEFT or RIGHT */
        public Builder setArrowOrientation(int gravity) {
            mArrowOrientation = gravity;
            return this;
        }

        /** Place on that side: Gravity.LEFT / TOP, CENTER, RIGHT / BOTTOM */
        public Builder setArrowGravity(int gravity) {
            mArrowGravity = gravity;
            return this;
        }

        public Builder setShadowSize(int size) {
            mShadowSize = size;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        /**
         * Sets the bubble as the view's background and pads the view's content inside it
         */
        public void apply(View view) {
            // Shadow layers draw only in software
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setBackground(new ArrowDrawable(this));
            int s = mShadowSize;
            int a = mArrowHeight;
            // The padding is the shadow size on each side, plus the arrow height on the arrow's
            // side, matching the insets in onBoundsChange. Example: an arrow on TOP with shadow 8
            // and arrow 12 gives padding 8, 20, 8, 8.
            view.setPadding(s + (mArrowOrientation == Gravity.LEFT ? a : 0),
                    s + (mArrowOrientation == Gravity.TOP ? a : 0),
                    s + (mArrowOrientation == Gravity.RIGHT ? a : 0),
                    s + (mArrowOrientation == Gravity.BOTTOM ? a : 0));
        }
    }
}
