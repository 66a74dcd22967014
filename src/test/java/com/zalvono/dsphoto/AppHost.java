package com.zalvono.dsphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.dsphoto.item.DrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host: starts the manifest's launcher the way Android does, then starts
 * each activity that the app asks for (resolving actions through the manifest), hands results back
 * to the activity that asked for them, and draws the screen into PNG files.
 */
public final class AppHost {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /** Who in the caller asked for the result (a fragment's id), null for the activity. */
        final String target;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, String target) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.target = target;
        }
    }

    private final Deque<Entry> mStack = new ArrayDeque<>();
    private final File mOut;
    private final List<String> mVisited = new ArrayList<>();
    private final List<Intent> mOutside = new ArrayList<>();
    private int mShots;
    private final ServiceHost mServices = new ServiceHost();

    /**
     * Robolectric keeps the app's classes, and so their statics, from one test to the next, where a
     * device would start a new process: the singletons that the previous test's app left (bound to
     * its context, its activities and its server) are dropped, to be made again by this one.
     */
    private static final String[][] PROCESS_STATICS = {
            {"androidx.mediarouter.media.MediaRouter", "sGlobal"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"com.zalvono.dsphoto.net.LoginExceptionEventBus", "alternativeEventBusInstance"},
            {"com.zalvono.dsphoto.net.AbsConnectionManager", "sInstance"},
            {"com.zalvono.dsphoto.net.AbsConnectionManager", "sIUInstance"},
            {"com.zalvono.dsphoto.connection.ConnectionManager", "sInstance"},
            {"com.zalvono.dsphoto.util.AlbumCache", "instance"},
            {"com.zalvono.dsphoto.util.LoginExceptionHandler", "instance"},
            {"com.zalvono.dsphoto.util.PreferenceHelper", "instance"},
            {"com.zalvono.dsphoto.remoteplay.PlayerManager", "mInstance"},
            {"com.zalvono.dsphoto.remoteplay.PlayerManager", "mMediaRouter"},
            {"com.zalvono.sylib.history.ShareHistoryManager", "sInstance"},
            {"com.zalvono.sylib.history.ShareHistoryManager", "sKeyStoreInstance"},
            {"com.zalvono.sylib.history.DistributeSyncStorage", "sInstance"},
            {"com.zalvono.sylib.passcode.fingerprint.FingerprintModule", "sInstance"},
            {"com.zalvono.dsphoto.CacheUtils", "rootDirCache"},
            {"com.zalvono.dsphoto.AlbumImageManager", "instance"},
            {"com.zalvono.dsphoto.database.OfflineAlbumHandler", "instance"},
            {"com.zalvono.lib.downloadmanager.services.DownloadManager", "sInstance"},
    };

    public AppHost(File out) {
        mOut = out;
        for (String[] field : PROCESS_STATICS) {
            try {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // FileProvider keeps the roots it made from the first test's app folders (each test has new ones).
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // The UPnP service binds, and finds the renderers on 127.0.0.1 (the host has no LAN).
        RemotePlayHost.install();
    }


    /** Starts the launcher activity as the home screen does, and follows the app to a resting screen. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(main, -1, null);
        return settle();
    }

    /** Starts an activity for the intent as another app would, and follows the app to a resting screen. */
    public Activity open(Intent intent) {
        start(intent, -1, null);
        return settle();
    }

    /** Lets time pass on the main looper, starting what the app starts, until nothing new starts. */
    public Activity settle() {
        for (int i = 0; i < 50; i++) {
            idle(1500);
            if (!step()) {
                break;
            }
        }
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.peek().controller.get();
    }

    public List<String> visited() {
        return mVisited;
    }

    /** The intents that the app handed to other apps (a browser, a player, a chooser), in order. */
    public List<Intent> outside() {
        return mOutside;
    }

    /** The services that the app starts or binds to. */
    public ServiceHost services() {
        return mServices;
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One start or one finish; false when there is nothing to do. */
    private boolean step() {
        if (mServices.step()) {
            return true;
        }
        Activity top = top();
        if (top == null) {
            return false;
        }
        // finishAffinity ends every activity of the task, as on a device.
        for (Entry e : mStack) {
            if (((ShadowTaskActivity) shadowOf(e.controller.get())).takeAffinityFinished()) {
                for (Entry f : mStack) {
                    f.controller.get().finish();
                }
            }
        }
        // Any activity (or the application) may have asked to start another.
        Started next = nextStarted();
        if (next != null) {
            if (!isOurs(next.intent)) {
                // Another app's screen: kept for checks; one asked for a result answers "canceled",
                // but the permission dialog, where the user allows.
                mOutside.add(next.intent);
                BackupHost.consent(next.intent, next.from);
                if (next.requestCode >= 0) {
                    Intent answer = Device.permissionAnswer(next.intent);
                    shadowOf(next.from).internalCallDispatchActivityResult(next.target, next.requestCode,
                            answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
                }
                return true;
            }
            start(next.intent, next.requestCode, next.target);
            return true;
        }
        if (top.isFinishing() || top.isDestroyed()) {
            finishTop();
            return true;
        }
        // An activity that finished while another was on top of it leaves the stack too.
        for (Entry e : mStack) {
            if (e.controller.get().isFinishing()) {
                mStack.remove(e);
                destroy(e);
                return true;
            }
        }
        return false;
    }

    private static final class Started {
        final Intent intent;
        final int requestCode;
        final String target;
        /** The activity that asked (the application's own starts: the top one). */
        final Activity from;

        Started(Intent intent, int requestCode, String target, Activity from) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.target = target;
            this.from = from;
        }
    }

    /** Whether one of the app's own activities answers the intent. */
    private static boolean isOurs(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(pkg);
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo.packageName.equals(pkg);
    }

    private Started nextStarted() {
        for (Entry e : mStack) {
            Activity a = e.controller.get();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                    shadowOf(a).getNextStartedActivityForResult();
            if (forResult != null) {
                // getNextStartedActivityForResult does not consume the plain list entry.
                shadowOf(a).getNextStartedActivity();
                return new Started(forResult.intent, forResult.requestCode, targetOf(forResult.intent), a);
            }
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (intent != null) {
                return new Started(intent, -1, null, a);
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : new Started(intent, -1, null, top());
    }

    /**
     * Who asked for the result of the intent just started. Robolectric keeps this in one map by
     * intent for the whole app, so it is read now: a later start of an equal intent (an activity
     * that starts another of its own kind, as the album chooser does for sub-albums) replaces it.
     */
    private static String targetOf(Intent intent) {
        Object targetAndRequestCode = ReflectionHelpers.callInstanceMethod(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(targetAndRequestCode, "target");
    }

    @SuppressWarnings("unchecked")
    private void start(Intent asked, int requestCode, String target) {
        Intent intent = asked;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("No activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // An instance of the target further down is brought forward: everything above it goes.
            for (Entry e : mStack) {
                if (!e.controller.get().isFinishing() && e.controller.get().getComponentName().equals(component)) {
                    while (mStack.peek() != e) {
                        destroy(mStack.pop());
                    }
                    e.controller.newIntent(intent);
                    e.controller.restart().resume();
                    return;
                }
            }
        }
        // A singleTop activity on top takes the intent itself.
        Entry top = mStack.peek();
        if (top != null && !top.controller.get().isFinishing() && top.controller.get().getComponentName().equals(component)
                && (singleTop(component) || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            top.controller.newIntent(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        Entry below = mStack.peek();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        mStack.push(new Entry(controller, asked, requestCode, target));
        controller.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
        mVisited.add(cls.getSimpleName());
    }

    private static boolean singleTop(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void finishTop() {
        Entry done = mStack.pop();
        Activity finished = done.controller.get();
        Entry caller = mStack.peek();
        if (caller != null && done.requestCode >= 0) {
            // With the request code and target kept at the start: looking them up again by intent
            // (receiveResult) finds the latest start of an equal intent, not this one.
            shadowOf(caller.controller.get()).internalCallDispatchActivityResult(done.target, done.requestCode,
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        destroy(done);
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.restart().resume();
        }
    }

    /** Ends the activity through the states that it has not passed yet (a screen under another is already stopped). */
    private static void destroy(Entry e) {
        e.controller.close();
    }

    /** The top screen is made again, as on a rotation: it keeps only what it saved. */
    public Activity recreate() {
        mStack.peek().controller.recreate();
        return settle();
    }

    /** Home: the app's screen goes to the background, and the app sees it gone (after its 2 s delay). */
    public void home() {
        mStack.peek().controller.pause().stop();
        idle(3000);
    }

    /** Back to the app from the recent apps: its screen comes to the front, and what it starts follows. */
    public Activity comeBack() {
        mStack.peek().controller.restart().resume();
        return settle();
    }

    /** Presses back on the top screen and follows what it leads to. */
    public Activity back() {
        // Robolectric's Activity.onBackPressed only finishes: a page on the framework fragments'
        // back stack (the settings pages) is left first, as Activity.onBackPressed does.
        android.app.FragmentManager pages = top().getFragmentManager();
        if (pages.getBackStackEntryCount() > 0 && !pages.isStateSaved() && pages.popBackStackImmediate()) {
            return settle();
        }
        top().onBackPressed();
        return settle();
    }

    public <T extends View> T view(int id) {
        Dialog dialog = dialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return top().findViewById(id);
    }

    public void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
    }

    public Activity click(int id) {
        View v = view(id);
        if (!v.performClick()) {
            throw new IllegalStateException("Nothing handles a click on " + v);
        }
        return settle();
    }

    /**
     * From a fresh install to the login screen: agrees to the agreement and leaves the wizard as
     * a user does.
     */
    public Activity toLoginScreen() {
        launch();
        if (top() instanceof WizardActivity) {
            ((android.widget.Button) dialog().findViewById(android.R.id.button1)).performClick();
            settle();
            click(R.id.start_now);
        }
        return top();
    }

    /** Settings from the album list's drawer, log out, and yes. */
    public Activity logOut() {
        ListView drawer = view(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).getAction() == DrawerItem.DrawerAction.SETTINGS) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                break;
            }
        }
        settle();
        PreferenceFragment settings = (PreferenceFragment) top().getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if ("logout".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                break;
            }
        }
        ((Button) dialog().findViewById(android.R.id.button1)).performClick();
        return settle();
    }

    /**
     * Types the address, account and password into the login screen, ticks HTTPS as asked, taps
     * log in and waits for the answer: another screen, or a message on the login screen.
     */
    public Activity logIn(String address, String account, String password, boolean https) throws InterruptedException {
        type(R.id.et_ip_address, address);
        type(R.id.et_account, account);
        type(R.id.et_password, password);
        ((android.widget.CheckBox) view(R.id.cb_https)).setChecked(https);
        click(R.id.btn_login);
        return awaitAnswer(LoginActivity.class);
    }

    /** Waits (up to 30 s) while the screen is of the given class and shows nothing but progress. */
    public Activity awaitAnswer(Class<? extends Activity> waiting) throws InterruptedException {
        for (int i = 0; i < 120 && waiting.isInstance(top())
                && (dialog() == null || dialog() instanceof android.app.ProgressDialog); i++) {
            Thread.sleep(250);
            settle();
        }
        return top();
    }

    /** Waits (up to 30 s) until the screen shows every one of the texts; returns the screen's text. */
    public String awaitText(String... texts) throws InterruptedException {
        String shown = text();
        for (int i = 0; i < 120 && !containsAll(shown, texts); i++) {
            Thread.sleep(250);
            settle();
            shown = text();
        }
        return shown;
    }

    /** Waits (up to 30 s) while a progress dialog shows (work the app runs in the background). */
    public Activity awaitProgress() throws InterruptedException {
        for (int i = 0; i < 120 && dialog() instanceof android.app.ProgressDialog; i++) {
            Thread.sleep(250);
            settle();
        }
        return top();
    }

    /** Waits (up to 30 s) until a toast with the text has been shown; true if it was. */
    public boolean awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 120 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(250);
            settle();
        }
        return ShadowToast.showedToast(text);
    }

    /** Waits (up to 30 s) until the condition holds, letting the app run. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(250);
            settle();
        }
    }

    private static boolean containsAll(String shown, String... texts) {
        for (String t : texts) {
            if (!shown.contains(t)) {
                return false;
            }
        }
        return true;
    }

    /** The dialog on screen, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws the top screen into OUT/NN-Screen.png, numbered in the order drawn, and prints where. */
    public void shot() throws IOException {
        File f = screenshot(String.format("%02d-%s", ++mShots, top().getClass().getSimpleName()));
        System.out.println("Screen " + f + (dialog() != null ? " (with a dialog)" : ""));
    }

    /** Lets work on worker threads (lists, thumbnails) run for the time, taking what it posts. */
    public void letWorkRun(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 250) {
            Thread.sleep(250);
            settle();
        }
    }

    /** Draws the top screen, with a dialog over it if one shows, into OUT/name.png. */
    public File screenshot(String name) throws IOException {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fades (such as Fresco's for a loaded image) start at their first draw: draw once, let
        // them run, then draw the screen.
        root.draw(canvas);
        idle(1000);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            View dv = dialog.getWindow().getDecorView();
            int w = width * 9 / 10;
            dv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            canvas.save();
            canvas.translate((width - dv.getMeasuredWidth()) / 2f, (height - dv.getMeasuredHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        mOut.mkdirs();
        File file = new File(mOut, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** All the text that the top screen (and its dialog) shows, for checks. */
    public String text() {
        StringBuilder sb = new StringBuilder();
        collect(top().getWindow().getDecorView(), sb);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
