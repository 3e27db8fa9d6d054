/*
 * Drives the app through Robolectric the way a launcher and the system would. launch resolves the
 * package's launch intent and hands it to follow. follow creates each activity, runs the main
 * looper for the settle time, then starts the intent that activity started, for at most ten hops.
 * visibleTexts walks the window's views depth-first, and screenshot renders the decor view to a
 * PNG.
 */
package de.torralix.fleetbutler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does (the manifest's MAIN/LAUNCHER intent) and, like the
 * system would, brings up each activity the screens start, until the app settles.
 */
public final class Launcher {
    private Launcher() {}

    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Each hop advances the looper clock by ten seconds, so a shorter splash delay has fired
        // before the next started intent is taken.
        return follow(intent, Duration.ofSeconds(10));
    }

    /** Starts the intent's activity, then keeps bringing up whatever the top activity starts. */
    public static Activity follow(Intent intent, Duration settle) {
        Activity top = null;
        // The loop ends when an activity starts nothing or after ten hops. It returns the last
        // activity brought up, or null when the first intent is null.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                top = controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(settle);
            // Takes the earliest intent this activity started that has not been taken yet; null
            // ends the loop.
            intent = shadowOf(top).getNextStartedActivity();
        }
        return top;
    }

    /** The texts a person sees: every shown TextView (or its hint when empty). */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) texts.add(s.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080x1920 measure and layout gives the views their sizes before they are drawn
        // into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect; the try block closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
