package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the MaterialShowcaseView library's overlay, which no registry here serves: a view
 * laid over the whole activity that fills the mask colour, leaves its target uncovered (a circle
 * around it with auto radius, else its bounds) and shows the content text; a touch dismisses it
 * when it was built to be dismissed on touch, and its sequence then shows the next one.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final TextView contentText;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();
    private View target;
    private boolean dismissOnTouch;
    private boolean useAutoRadius;
    private long fadeDuration;
    private MaterialShowcaseSequence sequence;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // Only a content text is made; the real view also lays out a title and a dismiss text.
        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextSize(20);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        contentText.setPadding(padding, padding, padding, padding);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Package-private here; the real view is shown through a public show(Activity) or the
     * Builder's show().
     */
    void show(final Activity activity, long delay, MaterialShowcaseSequence sequence) {
        this.sequence = sequence;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setAlpha(0f);
                animate().alpha(1f).setDuration(fadeDuration);
            }
        }, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mask.reset();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null && target.isShown()) {
            int[] targetAt = new int[2];
            int[] maskAt = new int[2];
            target.getLocationInWindow(targetAt);
            getLocationInWindow(maskAt);
            float left = targetAt[0] - maskAt[0];
            float top = targetAt[1] - maskAt[1];
            if (useAutoRadius) {
                mask.addCircle(left + target.getWidth() / 2f, top + target.getHeight() / 2f,
                        Math.max(target.getWidth(), target.getHeight()) / 2f, Path.Direction.CW);
            } else {
                mask.addRect(left, top, left + target.getWidth(), top + target.getHeight(),
                        Path.Direction.CW);
            }
        }
        canvas.drawPath(mask, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ViewGroup) getParent()).removeView(this);
            sequence.showNext();
        }
        // The overlay takes every touch, so the screen below waits until it is gone.
        return true;
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentText.setText(text);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.contentText.setTextColor(colour);
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskPaint.setColor(colour);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setUseAutoRadius(boolean useAutoRadius) {
            view.useAutoRadius = useAutoRadius;
            return this;
        }

        public Builder setFadeDuration(int fadeDuration) {
            view.fadeDuration = fadeDuration;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
