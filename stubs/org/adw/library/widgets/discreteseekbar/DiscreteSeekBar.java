package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the DiscreteSeekBar library, which no registry here serves: a plain SeekBar
 * (android:max in the layout sets its range) that draws its value at its right end and tells an
 * OnProgressChangeListener of every change, from the user's moves or from setProgress.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Extends SeekBar, where the real DiscreteSeekBar is a plain View with its own dsb_min and
     * dsb_max range attributes and a value bubble while dragging.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, value, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        valuePaint.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
        canvas.drawText(String.valueOf(getProgress()), getWidth(),
                (getHeight() + valuePaint.getTextSize()) / 2, valuePaint);
    }
}
