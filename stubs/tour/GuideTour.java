// Tour stand-in (guided tour over the activity): an overlay marks each step's target with its title and description; a tap moves on.
package tour;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GuideTour {
    private final Activity activity;
    private int overlayColor = 0xaa000000;
    private long duration;
    private TimeInterpolator interpolator;
    private GuideStep[] steps = new GuideStep[0];
    private boolean cancelable;
    private OnTourStart onTourStart;
    private OnTourEnd onTourEnd;
    private FrameLayout overlay;
    private int index = -1;

    private GuideTour(Activity activity) {
        this.activity = activity;
    }

    public static GuideTour create(Activity activity) {
        return new GuideTour(activity);
    }

    public GuideTour setOverlayColor(int color) {
        overlayColor = color;
        return this;
    }

    public GuideTour setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public GuideTour setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public GuideTour setSteps(GuideStep... steps) {
        this.steps = steps;
        return this;
    }

    public GuideTour setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideTour setOnTourStart(OnTourStart listener) {
        onTourStart = listener;
        return this;
    }

    public GuideTour setOnTourEnd(OnTourEnd listener) {
        onTourEnd = listener;
        return this;
    }

    /** The step on screen, or null when the tour is not running. */
    public GuideStep getCurrentStep() {
        return index >= 0 && index < steps.length ? steps[index] : null;
    }

    public void start() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(overlayColor);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> next());
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        if (onTourStart != null) onTourStart.onTourStart();
        next();
    }

    /** Hides the current step and shows the next one; after the last step the tour ends. */
    public void next() {
        GuideStep current = getCurrentStep();
        if (current != null && current.listener != null) current.listener.onStepHidden(current);
        index++;
        if (index >= steps.length) {
            finish();
            return;
        }
        showStep(steps[index]);
    }

    /** Closes the tour before its last step (only a cancelable tour offers this). */
    public void finish() {
        index = steps.length;
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (onTourEnd != null) onTourEnd.onTourEnd();
    }

    private void showStep(GuideStep step) {
        overlay.removeAllViews();
        int size = (int) (step.radius * 2);
        int[] location = new int[2];
        int top = 0;
        if (step.target != null) {
            step.target.getLocationInWindow(location);
            View mark = new View(activity);
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(6, Color.WHITE);
            mark.setBackground(ring);
            FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(size, size);
            ringParams.leftMargin = location[0] + step.target.getWidth() / 2 - size / 2;
            ringParams.topMargin = location[1] + step.target.getHeight() / 2 - size / 2;
            overlay.addView(mark, ringParams);
            top = ringParams.topMargin + size;
        }
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(step.title + "\n" + step.description);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = top;
        overlay.addView(text, textParams);
        if (cancelable) {
            TextView close = new TextView(activity);
            close.setTextColor(Color.WHITE);
            close.setText("Đóng");
            close.setPadding(32, 32, 32, 32);
            close.setOnClickListener(v -> finish());
            overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        if (step.listener != null) step.listener.onStepShown(step);
    }
}
