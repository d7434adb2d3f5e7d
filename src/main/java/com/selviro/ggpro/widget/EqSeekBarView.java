/*
 * Stacks one SeekBar per band vertically, each an equal share of the height. Each bar's progress,
 * from 0 to 2*MAX_GAIN, maps to a signed gain by subtracting MAX_GAIN: progress 0 is -12, 12 is 0
 * and 24 is +12. Gains come in through showData. They go out to the OnListener as the full list of
 * ten values, on every user drag step and again when a bar is released. setEnabled passes the
 * state down to every bar.
 */
package com.selviro.ggpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ten sliders, one per EQ band, each a gain from -MAX_GAIN to +MAX_GAIN (sent as one byte a band).
 */
public final class EqSeekBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private static final int BAND_COUNT = 10;
    private static final int MAX_GAIN = 12;

    private final List<SeekBar> mSeekBars = new ArrayList<>();
    private OnListener mListener;

    public EqSeekBarView(Context context) {
        this(context, null);
    }

    public EqSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < BAND_COUNT; i++) {
            SeekBar seekBar = new SeekBar(context);
            // Progress runs from 0 to 24 with its middle at 12, so every bar starts at gain 0.
            seekBar.setMax(MAX_GAIN * 2);
            seekBar.setProgress(MAX_GAIN);
            seekBar.setOnSeekBarChangeListener(this);
            // A height of 0 with weight 1 splits the view's height equally among the ten bars.
            addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            mSeekBars.add(seekBar);
        }
    }

    public void setOnListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Shows the gains without calling the listener
     */
    public void showData(List<Float> values) {
        // The loop stops at the shorter of the band count and the list. A short list leaves the
        // remaining bars unchanged, and extra values are ignored. A gain of 2.6 rounds to 3 and is
        // shown at progress 15. SeekBar clamps values outside 0..24.
        for (int i = 0; i < BAND_COUNT && i < values.size(); i++) {
            mSeekBars.get(i).setProgress(Math.round(values.get(i)) + MAX_GAIN);
        }
    }

    private List<Float> getValues() {
        List<Float> values = new ArrayList<>(BAND_COUNT);
        for (SeekBar seekBar : mSeekBars) {
            // Reverses the mapping used by showData, so progress 5 becomes -7.0.
            values.add((float) (seekBar.getProgress() - MAX_GAIN));
        }
        return values;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (SeekBar seekBar : mSeekBars) {
            seekBar.setEnabled(enabled);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps showData's setProgress calls from echoing back to the listener.
        if (fromUser && mListener != null) {
            mListener.onChange(getValues());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Release reports with no fromUser check, so it fires even when the drag left the value
        // unchanged.
        if (mListener != null) {
            mListener.onStop(getValues());
        }
    }

    public interface OnListener {

        /** While a slider is dragged */
        void onChange(List<Float> values);

        /** When a slider is released */
        void onStop(List<Float> values);
    }
}
