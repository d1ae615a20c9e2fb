/*
 * Wraps java.util.Timer so a TimerTask can be scheduled from a delay in seconds, once or
 * repeatedly, and stopped by invalidate, which cancels the whole timer.
 */
package eu.ixnoria.lib.foundation;

import java.util.Timer;
import java.util.TimerTask;

public class NSTimer extends Timer
{
    public static NSTimer timerWithTimeInterval_task_repeats(double seconds,TimerTask task,boolean repeats)
    {
        long t = (long)(1000.0 * seconds);
        NSTimer timer = new NSTimer();
        if (repeats == true)
        {
            timer.schedule(task, t,t);
        }
        else
        {
            timer.schedule(task, t);
        }
        return (timer);
    }

    public void invalidate()
    {
        super.cancel();
    }
}
