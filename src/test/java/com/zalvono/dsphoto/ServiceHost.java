package com.zalvono.dsphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's service manager for the app under Robolectric, which only records the services an
 * app starts. AppHost calls step() as time passes: a service the app starts is created once and
 * gets onStartCommand for each start; stopService or stopSelf (with the latest start id) destroys
 * it; while it runs, a bindService to it hands over the binder from its onBind. The queued work of
 * a JobIntentService runs (onHandleWork, one item after another on a worker thread, then
 * onDestroy) for the services a test lets run with {@link #runJobsOf}: others, such as the relay
 * service that the app's every return to the foreground queues, stay queued as on a device that
 * defers them.
 */
public final class ServiceHost {
    /** Each start or work item with the application (the test) that it came from. */
    private static final Deque<Object[]> sStarted = new ArrayDeque<>();
    private static final Deque<Object[]> sQueuedWork = new ArrayDeque<>();

    private final Map<ComponentName, ServiceController<? extends Service>> mRunning = new LinkedHashMap<>();
    private final Map<ComponentName, Integer> mLastStartId = new LinkedHashMap<>();
    private final Set<Class<?>> mJobsToRun = new HashSet<>();
    private final List<Object[]> mHeldWork = new ArrayList<>();
    private Thread mWorker;
    private ServiceController<? extends Service> mWorking;
    private int mStartId;

    /** Lets the queued and future work of the JobIntentService run. */
    public void runJobsOf(Class<? extends JobIntentService> service) {
        mJobsToRun.add(service);
    }

    /** One start, stop or piece of job work; false when there is nothing to do now. */
    boolean step() {
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : mRunning.entrySet()) {
            ShadowService shadow = shadowOf(e.getValue().get());
            int stopId = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (shadow.isStoppedBySelf() && (stopId == 0 || stopId >= mLastStartId.get(e.getKey()))) {
                stop(e.getKey());
                return true;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent stopped = shadowOf(app).getNextStoppedService();
        if (stopped != null) {
            stop(componentOf(stopped));
            return true;
        }
        Object[] started = sStarted.poll();
        if (started != null) {
            if (started[0] == app) {
                start((Intent) started[1]);
            }
            return true;
        }
        return stepJobs();
    }

    private void start(Intent intent) {
        mLastStartId.put(componentOf(intent), ++mStartId);
        create(intent).get().onStartCommand(intent, 0, mStartId);
    }

    /** The service of the intent, created (and its binder handed to binds) if it doesn't run yet, as a bind with BIND_AUTO_CREATE does. */
    ServiceController<? extends Service> create(Intent intent) {
        ComponentName component = componentOf(intent);
        ServiceController<? extends Service> controller = mRunning.get(component);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(component), intent).create();
            mRunning.put(component, controller);
            mLastStartId.putIfAbsent(component, 0);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, controller.get().onBind(intent));
        }
        return controller;
    }

    private void stop(ComponentName component) {
        ServiceController<? extends Service> controller = mRunning.remove(component);
        if (controller != null) {
            controller.destroy();
            // Binding to it again finds nothing that runs (Robolectric's default: no binder).
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, null);
        }
    }

    /** Runs queued JobIntentService work of the services let run, one item at a time. */
    private boolean stepJobs() {
        if (mWorker != null) {
            if (mWorker.isAlive()) {
                return false;
            }
            mWorker = null;
        }
        while (!sQueuedWork.isEmpty()) {
            Object[] work = sQueuedWork.poll();
            if (work[2] == RuntimeEnvironment.getApplication()) {
                mHeldWork.add(work);
            }
        }
        for (Object[] work : mHeldWork) {
            JobInfo job = (JobInfo) work[0];
            Class<? extends Service> cls = serviceClass(job.getService());
            if (!mJobsToRun.contains(cls)) {
                continue;
            }
            mHeldWork.remove(work);
            if (mWorking == null || mWorking.get().getClass() != cls) {
                finishJob();
                mWorking = Robolectric.buildService(cls).create();
            }
            Service service = mWorking.get();
            Intent intent = ((JobWorkItem) work[1]).getIntent();
            mWorker = new Thread(() -> ReflectionHelpers.callInstanceMethod(JobIntentService.class, service,
                    "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, intent)), cls.getSimpleName());
            mWorker.start();
            return true;
        }
        return finishJob();
    }

    /** A JobIntentService whose work is done is destroyed and its job leaves the scheduler. */
    private boolean finishJob() {
        if (mWorking == null) {
            return false;
        }
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), mWorking.get().getClass());
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().equals(component)) {
                scheduler.cancel(job.getId());
            }
        }
        mWorking.destroy();
        mWorking = null;
        return true;
    }

    private static ComponentName componentOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric lists the intents of bindService among the started services: this notes the
     * starts alone (startService and startForegroundService, from any context of the app).
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowStarts extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            ComponentName name = super.startService(service);
            sStarted.add(new Object[] {RuntimeEnvironment.getApplication(), new Intent(service)});
            return name;
        }

        @Resetter
        public static void reset() {
            sStarted.clear();
        }
    }

    /** Robolectric's JobScheduler drops a job's work items (JobIntentService's intents): this keeps them. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            sQueuedWork.add(new Object[] {job, work, RuntimeEnvironment.getApplication()});
            return super.enqueue(job, work);
        }

        @Resetter
        public static void reset() {
            sQueuedWork.clear();
        }
    }
}
