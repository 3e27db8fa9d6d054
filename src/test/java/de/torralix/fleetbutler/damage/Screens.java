package de.torralix.fleetbutler.damage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens as the system runs them for a user: the launcher intent starts the first,
 * every activity the app starts comes up on top, a finished one goes away and hands its result to
 * the one below. An intent for another app (the camera) waits in {@link #external} for the test to
 * answer it, as that app would.
 */
final class Screens {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startedWith = new ArrayList<>();
    Intent external;

    static Screens launch() {
        Context context = RuntimeEnvironment.getApplication();
        Screens screens = new Screens();
        screens.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        screens.settle();
        return screens;
    }

    /** Opens the screen of the intent, as the screen that holds it would. */
    static Screens open(Intent intent) {
        Screens screens = new Screens();
        screens.start(intent);
        screens.settle();
        return screens;
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app until no screen is started or closed any more. */
    void settle() {
        for (int round = 0, quiet = 0; round < 40 && quiet < 3; round++, quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            while (step()) quiet = 0;
        }
    }

    /** Brings up the next screen started, or takes away a finished one; false when there is none. */
    private boolean step() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) start(next);
            else external = next;
            return true;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                // finished below the top (e.g. the splash screen once it has routed)
                stack.remove(i).pause().stop().destroy();
                startedWith.remove(i);
                return true;
            }
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            close();
            return true;
        }
        return false;
    }

    /** Waits for the backend's answers until the condition holds, then settles. */
    void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + top().getClass().getSimpleName() + " " + texts());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            while (step()) { }
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        settle();
    }

    /** Answers the pending intent for another app with the given result. */
    void answerExternal(int resultCode, Intent data) {
        Intent request = external;
        external = null;
        shadowOf(top()).receiveResult(request, resultCode, data);
        settle();
    }

    /** Taps the shown text (its clickable row or button) once it shows, then lets the app settle. */
    void tap(String text) {
        tap(text, 0);
    }

    /** Taps the index-th shown occurrence of the text. */
    void tap(String text, int index) {
        List<View> all = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // the screen may still wait for the backend's answer
        while (all.size() <= index && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            while (step()) { }
            all.clear();
            findAll(top().getWindow().getDecorView(), text, all);
        }
        View view = all.size() > index ? all.get(index) : null;
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + " " + texts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Taps the view with the id on the top screen, then lets the app settle. */
    void tap(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** Picks the item of the open choice dialog. */
    void choose(String item) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" among the dialog's choices");
    }

    boolean shows(String text) {
        return find(top().getWindow().getDecorView(), text) != null;
    }

    List<String> texts() {
        return de.torralix.fleetbutler.Launcher.visibleTexts(top());
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            startedWith.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close() {
        ActivityController<? extends Activity> closing = stack.remove(stack.size() - 1);
        Intent request = startedWith.remove(startedWith.size() - 1);
        if (!stack.isEmpty()) {
            try {
                shadowOf(top()).receiveResult(request, shadowOf(closing.get()).getResultCode(), shadowOf(closing.get()).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result to hand back
            }
        }
        closing.pause().stop().destroy();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
    }

    private static void findAll(View view, String text, List<View> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) findAll(group.getChildAt(i), text, out);
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
