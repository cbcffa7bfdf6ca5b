/*
 * Polls device status on a background java.util.Timer and reports it through a StatusEvent
 * callback. Start cancels any running timer, stores the delay and period, and schedules a
 * fixed-rate task that refreshes one Status instance through StatusHelper.LoadStatusData. The same
 * instance is mutated on every tick and handed to the listener, which runs on the timer thread and
 * only after a successful load.
 */
package com.velleren.easytimelapse.status;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class StatusService {

    private Context mContext = null;
    private Status mStatus = null;
    private Status.StatusEvent mStatusEvent = null;
    private long mTimerDelay = 0L;
    /**
     * Period in milliseconds; Start overwrites it, along with the delay, before scheduling.
     */
    private long mTimerInterval = 30000L;  // every 30 seconds


    private Timer mTimer = null;

    public StatusService(Context context, Status.StatusEvent event) {
        mContext = context;
        mStatus = new Status();
        mStatusEvent = event;
    }

    public void Start(@SuppressWarnings("SameParameterValue") long timerDelay, @SuppressWarnings("SameParameterValue") long timerPeriod) {
        try {
            // Stopping first keeps at most one timer running, so Start can be called again to
            // change the schedule.
            Stop();
            mTimerDelay = timerDelay;
            mTimerInterval = timerPeriod;
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Stop() {
        try {
            stopTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        try {
            stopTimer();
            mTimer = new Timer();
            // Fixed-rate ticks stay aligned to the start time, so a slow load can make later ticks
            // run back to back.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mStatus != null) {
                            boolean result = StatusHelper.LoadStatusData(mContext, mStatus);
                            if (result && mStatusEvent != null)
                                mStatusEvent.StatusUpdated(mStatus);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, mTimerDelay, mTimerInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        try {
            // cancel stops future ticks while a tick already running finishes; clearing mTimer
            // lets Stop be called repeatedly.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
