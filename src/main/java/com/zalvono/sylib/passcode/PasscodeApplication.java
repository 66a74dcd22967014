/*
 * Base Application that tracks whether any of its activities is in the foreground and decides on
 * every activity resume whether to open the passcode screen. ForegroundBackgroundHelper,
 * registered in onCreate, counts resumes and pauses; it flips to foreground at once but confirms
 * background only after a two-second delay, recording that time. A resume asks for the passcode
 * when the passcode is enabled, the app has just returned to the foreground or the activity
 * carries the launched meta-data flag, and the expiration period since the last background time
 * has passed. It also asks when mShouldShowPasscode was already set, for example by
 * PasscodeActivity. Registered listeners receive every lifecycle callback and each foreground or
 * background change.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zalvono.sylib.passcode.injectioin.DaggerDefaultApplicationComponent;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

import java.util.ArrayList;
import java.util.List;

public class PasscodeApplication extends DaggerApplication {
    private static final String TAG = PasscodeApplication.class.getSimpleName();
    public static final String METADATA_ISNEED_PASSCODE_ACTIVITY = "com.zalvono.sylib.openpasscode.isNeedPasscodeActivity";
    public static final String METADATA_ISLAUNCHED_PASSCODE_ACTIVITY = "com.zalvono.sylib.openpasscode.isLaunchedActivity";
    /**
     * Assigned in the constructor, so getInstance and getContext work as soon as the application
     * object exists.
     */
    private static PasscodeApplication sInstance;
    private List<ForegroundBackgroundListener> mForegroundBackgroundListeners = new ArrayList<>();
    private List<ActivityLifecycleListener> mActivityLifecycleListener = new ArrayList<>();
    private ForegroundBackgroundHelper mForegroundBackgroundHelper = new ForegroundBackgroundHelper();
    /**
     * A pending prompt request. It survives resumes of activities that opt out and is cleared once
     * the passcode screen is opened or skipped.
     */
    protected boolean mShouldShowPasscode = false;
    /**
     * This flag and mSkipPasscode apply to a single resume; onActivityResumed resets both
     * afterwards.
     */
    protected boolean mStartPasscodeForResult = false;
    protected boolean mSkipPasscode = false;
    /**
     * This starts at 0, so before the first confirmed background move the expiration test only
     * compares the expiration with the current epoch time, e.g. 0 + 60000 <= now.
     */
    private long mLastBackgroundTimestamp = 0;

    public PasscodeApplication() {
        super();
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(mForegroundBackgroundHelper);
    }

    public boolean isForeground() {
        return mForegroundBackgroundHelper.isForeground();
    }

    /**
     * Listeners are called in registration order. Adding one twice makes it fire twice, and
     * removing drops one occurrence.
     */
    public synchronized void registerForegroundBackgroundListener(ForegroundBackgroundListener
                                                                          listener) {
        mForegroundBackgroundListeners.add(listener);
    }

    public synchronized void unregisterForegroundBackgroundListener(ForegroundBackgroundListener
                                                                            listener) {
        mForegroundBackgroundListeners.remove(listener);
    }

    public synchronized void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        mActivityLifecycleListener.add(listener);
    }

    public synchronized void unregisterActivityLifecycleListener(ActivityLifecycleListener listener) {
        mActivityLifecycleListener.remove(listener);
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerDefaultApplicationComponent.builder().build();
    }

    public static PasscodeApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Returns true when the meta-data is absent or the lookup fails, so an activity opts out only
     * by setting the flag to false.
     */
    protected boolean isNeedPasscodeActivity(Activity activity) {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                return activityInfo.metaData.getBoolean(PasscodeApplication.METADATA_ISNEED_PASSCODE_ACTIVITY, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the activity's manifest meta-data to see whether it is marked as the launched activity.
     * @return the meta-data flag, or false if it is not set
     */
    protected boolean isLaunchedActivity(Activity activity){
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                return activityInfo.metaData.getBoolean(PasscodeApplication.METADATA_ISLAUNCHED_PASSCODE_ACTIVITY, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean shouldShowPasscode() {
        return mShouldShowPasscode;
    }

    public void setShouldShowPasscode(boolean showPasscode) {
        mShouldShowPasscode = showPasscode;
    }

    public void setStartPasscodeForResult(boolean startPasscodeForResult) {
        mStartPasscodeForResult = startPasscodeForResult;
    }

    public void setSkipPasscode(boolean skipPasscode) {
        mSkipPasscode = skipPasscode;
    }

    public long getLastBackgroundTimestamp() {
        return mLastBackgroundTimestamp;
    }

    private class ForegroundBackgroundHelper implements Application.ActivityLifecycleCallbacks {
        /**
         * Gives the next activity time to resume after the current one pauses, so that switching
         * screens inside the app is not taken as going to background.
         */
        private static final int DELAYED_DURATION_TO_DETERMINE_BACKGROUND = 2000;
        /**
         * mResumed and mPaused only increase; their difference is the number of currently resumed
         * activities.
         */
        private int mResumed;
        private int mPaused;
        private int mStarted;
        private int mStopped;
        private boolean mIsForeground = false;
        private boolean mIsPossibleBackground = false;
        private Handler mHandler = new Handler();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivityCreated(activity, bundle);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivityStarted(activity);
            }
        }

        private boolean shouldShowPasscode(boolean isPrevForeground, Activity activity) {
            // This is true only on the resume that turns the app from background to foreground.
            // Example: with an expiration of 60000 ms and a background time of 100000, a resume at
            // 130000 gives 160000 > 130000, so no prompt, while a resume at 170000 prompts.
            boolean backToForeground = !isPrevForeground && mIsForeground;

            //should start passcode when coming back to foreground or at the launched activity && passcode is enabled
            if((backToForeground||isLaunchedActivity(activity))
                    && PasscodeCommon.getPasscodeEnable(activity)){
                long current = System.currentTimeMillis();
                if (mLastBackgroundTimestamp + PasscodeCommon.getPasscodeExpirationMilliSeconds(activity) <= current) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumed++;
            boolean isPrevForeground = mIsForeground;
            // The state must be refreshed before shouldShowPasscode runs, so that mIsForeground
            // already reflects this resume.
            checkForegroundBackground();

            if (shouldShowPasscode(isPrevForeground, activity) || mShouldShowPasscode) {
                // The request is kept when this activity opts out, and the next resume of an
                // activity that needs the passcode opens it.
                mShouldShowPasscode = true;
                if (isNeedPasscodeActivity(activity) && !mSkipPasscode) {
                    PasscodeCommon.openPasscodeActivity(activity, mStartPasscodeForResult);
                    mShouldShowPasscode = false;
                }

                // Skipping drops the request entirely instead of deferring it.
                if (mSkipPasscode) {
                    mShouldShowPasscode = false;
                }
            }
            mStartPasscodeForResult = false;
            mSkipPasscode = false;
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

            mPaused++;
            // A pause that leaves no activity resumed only marks a possible background move.
            checkForegroundBackground();
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStopped++;
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivitySaveInstanceState(activity, bundle);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleListener listener : mActivityLifecycleListener) {
                listener.onActivityDestroyed(activity);
            }
        }

        /**
         * Example: A pauses (1 resume, 1 pause), so a check is scheduled; B resumes within two
         * seconds (2 resumes, 1 pause); the delayed check then sees the app in the foreground,
         * clears the mark and reports nothing.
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

        private void delayToDetermineBackground() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isForeground = isForeground();
                    // Each pause that ends the foreground state posts its own check. The
                    // background change is reported only if nothing was resumed during the delay.
                    if (mIsPossibleBackground && !isForeground) {
                        Log.d(TAG, "foreground -> background");
                        mIsForeground = false;
                        notifyOnBackground();
                        // The time recorded is the confirmation time, two seconds after the pause,
                        // and it feeds the expiration test.
                        mLastBackgroundTimestamp = System.currentTimeMillis();
                    }
                    mIsPossibleBackground = false;

                }
            }, DELAYED_DURATION_TO_DETERMINE_BACKGROUND);
        }
    }

    /**
     * Called on the main thread from the lifecycle helper, once per confirmed change of state.
     */
    public interface ForegroundBackgroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Mirrors Application.ActivityLifecycleCallbacks. Each call is forwarded after the helper's
     * own counting and passcode handling for that event.
     */
    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity, Bundle bundle);

        void onActivityDestroyed(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle bundle);
    }

}
