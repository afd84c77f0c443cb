// Stand-in for iwgang's CountdownView (countdown widget library, not available here): a TextView
// showing the remaining time as mm:ss, ticking each second on the main looper.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
    private long endTime;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    /** Starts (or restarts) counting down from {@code millis}. */
    public void start(long millis) {
        stop();
        endTime = SystemClock.uptimeMillis() + Math.max(0, millis);
        onTick();
    }

    /** Cancels the countdown; the shown time stays as it is. */
    public void stop() {
        handler.removeCallbacks(tick);
    }

    /** Shows the time left until the end and ticks again at the next whole second. */
    private void onTick() {
        long remainingMillis = Math.max(0, endTime - SystemClock.uptimeMillis());
        showRemaining(remainingMillis);
        if (remainingMillis > 0) {
            long rest = remainingMillis % 1000;
            handler.postDelayed(tick, rest == 0 ? 1000 : rest);
        } else if (onCountdownEndListener != null) {
            onCountdownEndListener.onEnd(this);
        }
    }

    private void showRemaining(long remainingMillis) {
        long seconds = (remainingMillis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
