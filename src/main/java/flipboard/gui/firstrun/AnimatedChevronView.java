package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;

/**
 * Three stacked chevrons that pulse in alpha with staggered delays.
 */
public class AnimatedChevronView extends LinearLayout {
    private ObjectAnimator firstAnimator;
    private View chevron1;
    private ObjectAnimator secondAnimator;
    private View chevron2;
    private ObjectAnimator thirdAnimator;
    private View chevron3;

    public AnimatedChevronView(Context context) {
        super(context);
        initChevrons(context);
    }

    public AnimatedChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChevrons(context);
    }

    public AnimatedChevronView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChevrons(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimatedChevronView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initChevrons(context);
    }

    private void initChevrons(Context context) {
        setOrientation(VERTICAL);
        chevron1 = createChevron(context);
        chevron2 = createChevron(context);
        chevron3 = createChevron(context);
    }

    private View createChevron(Context context) {
        ImageView v = new ImageView(context);
        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        v.setImageResource(R.drawable.first_launch_chevron);
        addView(v);
        return v;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each pulse fades 0.1 to 0.7 over 1000 ms, reverses, and repeats forever. The bottom
        // chevron starts at 1200 ms, the middle at 1500 and the top at 1800, so the pulse runs
        // upward. Animators start on attach and are recreated on every reattach.
        firstAnimator = startPulse(chevron1, 1800L);
        secondAnimator = startPulse(chevron2, 1500);
        thirdAnimator = startPulse(chevron3, 1200L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelAnimator(firstAnimator);
        cancelAnimator(secondAnimator);
        cancelAnimator(thirdAnimator);
    }

    private static ObjectAnimator startPulse(View v, long startDelay) {
        // Alpha is set first so chevrons stay dim during the start delay.
        v.setAlpha(0.1f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.1f, 0.7f);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setStartDelay(startDelay);
        animator.start();

        return animator;
    }

    /**
     * The animators are null if the view was never attached.
     */
    private static void cancelAnimator(ObjectAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }
}
