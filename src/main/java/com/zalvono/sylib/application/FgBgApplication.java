/*
 * Reports when the application as a whole moves between foreground and background, based on
 * activity lifecycle counts. onCreate registers the inner helper for lifecycle callbacks; each
 * resume or pause recomputes the state from how many activities are resumed versus paused. A move
 * to foreground notifies listeners at once. A move to background is only reported if the
 * application is still not foreground after a delay, so switching between activities produces no
 * background/foreground pair.
 */
package com.zalvono.sylib.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FgBgApplication extends Application {
    private final static String TAG = "FgBgApplication";

    /**
     * Listeners are notified in registration order; the list is changed only under the
     * application's lock.
     */
    private List<ForegroundBackgroundListener> mForegroundBackgroundListeners = new ArrayList<>();

    private ForegroundBackgroundHelper mForegroundBackgroundHelper = new ForegroundBackgroundHelper();

    public interface ForegroundBackgroundListener {
        void onForeground();

        void onBackground();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(mForegroundBackgroundHelper);
    }

    public boolean isForeground() {
        return mForegroundBackgroundHelper.isForeground();
    }

    public synchronized void registerForegroundBackgroundListener(ForegroundBackgroundListener listener) {
        mForegroundBackgroundListeners.add(listener);
    }

    public synchronized void unregisterForegroundBackgroundListener(ForegroundBackgroundListener listener) {
        mForegroundBackgroundListeners.remove(listener);
    }

    private class ForegroundBackgroundHelper implements ActivityLifecycleCallbacks {
        /**
         * Delay in milliseconds, as passed to postDelayed.
         */
        private static final int DELAYED_DURATION_TO_DETERMINE_BACKGROUND = 2000;

        /**
         * Last state reported to listeners; a notification fires only when the counted state
         * differs from this.
         */
        private boolean mIsForeground = false;
        /**
         * Marks a pending background check; a return to foreground clears it so a check already
         * posted does nothing.
         */
        private boolean mIsPossibleBackground = false;

        private int mStarted;
        private int mResumed;
        private int mPaused;
        private int mStopped;

        /**
         * Created without a looper, so delayed checks run on the thread that builds the
         * application, which also delivers the lifecycle callbacks.
         */
        private Handler mHandler = new Handler();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumed++;
            checkForegroundBackground();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mPaused++;
            checkForegroundBackground();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStopped++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * Switching from activity A to B: A paused gives resumed 1, paused 1, not foreground, so a
         * check is posted; B resumed gives 2 against 1, foreground again, but mIsForeground was
         * never cleared, so nothing is notified.
         */
        private void checkForegroundBackground() {
            boolean isForeground = isForeground();
            if (!mIsForeground && isForeground) {
                Log.d(TAG, "background -> foreground");
                mIsForeground = true;
                mIsPossibleBackground = false;
                notifyOnForeground();

            } else if (mIsForeground && !isForeground) {
                mIsPossibleBackground = true;
                delayToDetermineBackground();
            }
        }

        /**
         * The application counts as foreground while more activities have been resumed than paused.
         */
        private boolean isForeground() {
            return mResumed > mPaused;
        }

        private void notifyOnForeground() {
            for (ForegroundBackgroundListener listener : mForegroundBackgroundListeners) {
                listener.onForeground();
            }
        }

        private void notifyOnBackground() {
            for (ForegroundBackgroundListener listener : mForegroundBackgroundListeners) {
                listener.onBackground();
            }
        }

        /**
         * Waits before declaring the application background, so that a short pause while switching
         * between activities is not reported as leaving the application.
         */
        private void delayToDetermineBackground() {
            // Every pause that drops the count posts its own check; each re-reads the counters
            // when it runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isForeground = isForeground();
                    // Both conditions are needed because resuming another activity while
                    // mIsForeground is still true leaves the flag set; the fresh count then
                    // suppresses the background notification.
                    if (mIsPossibleBackground && !isForeground) {
                        Log.d(TAG, "foreground -> background");
                        mIsForeground = false;
                        notifyOnBackground();
                    }
                    // Cleared on every run, so any later checks posted for the same pause do
                    // nothing.
                    mIsPossibleBackground = false;
                }
            }, DELAYED_DURATION_TO_DETERMINE_BACKGROUND);
        }
    }
}
