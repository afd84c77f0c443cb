// Stand-in for iwgang's CountdownView (countdown widget library, not available here): a TextView
// showing the remaining time as mm:ss, ticking each second on the main looper.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down from the time given to {@link #start(long)} and tells the
 * {@link OnCountdownEndListener} when it reaches zero.
 */
public class CountdownView extends TextView {

    /** Told when a countdown reaches zero. */
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private OnCountdownEndListener onCountdownEndListener;
    private long remainingMillis;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    /** Starts (or restarts) counting down from {@code millis}. */
    public void start(long millis) {
        stop();
        remainingMillis = Math.max(0, millis);
        showRemaining();
        handler.postDelayed(tick, remainingMillis > 0 ? nextStep() : 0);
    }

    /** Cancels the countdown; the shown time stays as it is. */
    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void onTick() {
        if (remainingMillis > 0) {
            remainingMillis -= nextStep();
            showRemaining();
        }
        if (remainingMillis > 0) {
            handler.postDelayed(tick, nextStep());
        } else if (onCountdownEndListener != null) {
            onCountdownEndListener.onEnd(this);
        }
    }

    /** The time to the next whole second, so the shown seconds change on time. */
    private long nextStep() {
        long rest = remainingMillis % 1000;
        return rest == 0 ? 1000 : rest;
    }

    private void showRemaining() {
        long seconds = (remainingMillis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
