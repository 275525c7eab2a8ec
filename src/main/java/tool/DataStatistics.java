/*
 * Runs a self-rescheduling Handler task on the main looper that passes the milliseconds since the
 * last start() to a listener.
 */
package tool;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports every period, on the main thread, how long it has run since start().
 */
public class DataStatistics {

    public interface ReportListener {
        void onReport(long elapsedMs);
    }

    private final long period;
    /**
     * Bound to the main looper, so reports reach the listener on the main thread whichever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReportListener listener;
    private long startTime;

    public DataStatistics(long period) {
        this.period = period;
    }

    public void setReportListener(ReportListener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        // Drops the loop of any earlier start, so calling start again restarts the clock without
        // doubling the reports.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read on each tick, so the listener can be set or replaced after start.
                if (listener != null) {
                    listener.onReport(System.currentTimeMillis() - startTime);
                }
                // Posts itself again; with a period of 1000, reports come at about 1000, 2000,
                // 3000 ms.
                handler.postDelayed(this, period);
            }
        }, period);
    }
}
