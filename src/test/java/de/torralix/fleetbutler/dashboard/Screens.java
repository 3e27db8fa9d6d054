package de.torralix.fleetbutler.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.OnBoardingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standins.gms.PlayServicesPackages;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the dashboard and my-bookings tests share: a device with Play services whose user has been
 * through the onboarding, and stepping through the screens the app starts until a given one.
 * (Launcher.follow would also follow the action-required prompt the dashboard opens once the
 * stand-in's notifications arrive.)
 */
final class Screens {
    private Screens() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Play services on the device; the onboarding slides (notifications, PIN) already seen. */
    static void deviceOfAnOnboardedUser() {
        for (PackageInfo info : PlayServicesPackages.packages()) {
            shadowOf(context().getPackageManager()).installPackage(info);
        }
        OnBoardingHelper.setNotificationPermissionViewShowed(context());
        OnBoardingHelper.setCreatePinViewShowed(context());
    }

    /** Starts the app from the launcher and follows the screens it opens up to the dashboard. */
    static Activity launchToDashboard() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return follow(intent, "StationBasedMapDashboardActivity");
    }

    /** Starts the intent's screen and each screen it opens, until one of the given simple class name. */
    static Activity follow(Intent intent, String simpleClassName) {
        Activity top = start(intent);
        while (!top.getClass().getSimpleName().equals(simpleClassName)) {
            Activity from = top;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // e.g. the splash animation
            top = start(awaitStarted(from, null));
        }
        return top;
    }

    static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the activity has started a screen of the given simple class name (any screen
     * when null) and returns its intent; screens it started before are passed over.
     */
    static Intent awaitStarted(Activity activity, String simpleClassName) {
        AtomicReference<Intent> found = new AtomicReference<>();
        Backend.await(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (simpleClassName == null || next.getComponent() != null
                        && next.getComponent().getClassName().endsWith("." + simpleClassName)) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** True once the list's adapter has no loading row left. */
    static boolean loaded(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        return adapter != null && (count == 0 || adapter.getItemViewType(count - 1) != 1);
    }

    /** The licence and state text of each of the dashboard's booking cards, as "B-CF 101 Upcoming". */
    static List<String> cards(RecyclerView list) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != 0) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(((TextView) holder.itemView.findViewById(R.id.license)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.state)).getText());
        }
        return cards;
    }
}
