package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Duration 0 is short and 1 long, as in Toast. Duration 2 keeps the toast on screen until
 * cancel(): it is shown again before each long period runs out.
 */
public class MNToast {

    private static final int REPEAT_MS = 3000;

    private final Toast toast;
    private final boolean untilCancelled;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    private final Runnable repeat = new Runnable() {
        public void run() {
            if (cancelled) return;
            toast.show();
            handler.postDelayed(this, REPEAT_MS);
        }
    };

    public MNToast(Context context, String text, int duration) {
        untilCancelled = duration == 2;
        toast = Toast.makeText(context, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public void show() {
        if (untilCancelled) handler.post(repeat);
        else toast.show();
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(repeat);
        toast.cancel();
    }
}
