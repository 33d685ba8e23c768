package ssgh.app.amlakyasami;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.balysv.materialripple.MaterialRippleLayout;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does and Robolectric does not: the backend stand-in on
 * 127.0.0.1:8080, the running task answering the resumed activity, launching what the app
 * starts, and idling the main looper while the app's timers and tasks run.
 */
public final class AppHost {
    private static Backend backend;

    /** Starts the backend stand-in on 127.0.0.1:8080 with fresh sample data. */
    public static Backend startBackend(String version) throws Exception {
        if (backend != null) backend.stop();
        backend = Backend.start(8080, Paths.get("stubs/backend/sample.json"), version);
        return backend;
    }

    /** Stops the backend stand-in, as a server out of reach. */
    public static void stopBackend() throws Exception {
        backend.stop();
        backend = null;
    }

    /** Posts a form to the backend stand-in, as test setup; fails unless it answers 200. */
    public static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) throw new AssertionError(path + " answered " + c.getResponseCode());
        c.getInputStream().close();
    }

    /** Keeps getRunningTasks answering the resumed activity, as a phone does. */
    public static void trackTopActivity() {
        Application app = RuntimeEnvironment.getApplication();
        final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = a.getComponentName();
                shadowOf(am).setTasks(Collections.singletonList(task));
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Idles the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts; null if none does in timeoutMs. */
    public static Intent nextStarted(long timeoutMs) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(timeoutMs, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Launches what the app started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The first view under root that shows exactly this text; null if none does. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** A tap: a MaterialRippleLayout hands its click to its child; then the main looper runs. */
    public static void click(View v) {
        if (v instanceof MaterialRippleLayout) v = ((MaterialRippleLayout) v).getChildView();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a range dialog, ticks the min and max rows at those indexes (-1: none) and confirms. */
    public static void range(View opener, int min, int max) throws Exception {
        click(opener);
        if (min >= 0) tick(RangeDialogClass.min_itemRecyclerView, min);
        if (max >= 0) tick(RangeDialogClass.max_itemRecyclerView, max);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.material_ok_btn));
    }

    private static void tick(RecyclerView rv, int pos) throws Exception {
        rv.scrollToPosition(pos);
        if (!waitFor(5000, () -> rv.findViewHolderForAdapterPosition(pos) != null)) throw new AssertionError("no range row " + pos);
        click(rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.item_checkbox));
    }
}
