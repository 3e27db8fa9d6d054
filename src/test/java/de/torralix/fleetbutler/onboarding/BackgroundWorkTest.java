/*
 * Follows the app's background paths against a backend rule with a user already signed in. A
 * car-state reading handed to a booking's vehicle connection is traced to the WorkManager request
 * it enqueues, and that request's worker is then run by hand so its result and the backend's new
 * booking state can be checked. Other tests read back the notification channels and remote-log
 * setup made at app start. A calendar save is followed through the shadow download manager, a
 * completion broadcast and the view intent built with a FileProvider URI.
 */
package de.torralix.fleetbutler.onboarding;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkManagerInitializer;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bugfender.sdk.Bugfender;
import com.google.common.util.concurrent.ListenableFuture;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler.workers.ReplayCarStateWorker;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static de.torralix.fleetbutler.Screens.booking;
import static de.torralix.fleetbutler.Screens.launcherIntent;
import static de.torralix.fleetbutler.Screens.nextStarted;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background work. The car-state replay to the backend (WorkManager), the remote log,
 * the notification channels and the downloads with their FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    /**
     * Application context shared by every test, used for system services, WorkManager and the
     * started screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a backend with a signed-in user; its stub can be stopped mid-test to take the
     * backend out of reach.
     */
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    /**
     * Runs before every test, because replay and replayIds look up work through
     * WorkManager.getInstance, which needs an initialised WorkManager.
     */
    @Before
    public void workManagerStarted() throws Exception {
        // On a device the start-up provider initialises WorkManager with the process; under
        // Robolectric providers start only when first asked for.
        AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer.class);
    }

    @Test
    public void aCarStateReadFromTheBoxIsReplayedToTheBackend() throws Exception {
        // The log length is taken before the replay so that loggedSince searches only the lines
        // written by this replay.
        int logged = Bugfender.getLogLines().size();
        // Booking 7 of the box car starts in 5 minutes; the box reports it unlocked.
        ListenableWorker.Result result = replay(booking(7), unlocked());

        assertEquals(ListenableWorker.Result.success(), result);
        Booking after = booking(7);
        assertEquals(EnumLockState.UNLOCKED, after.carState.centralLock);
        assertEquals("the backend learns of the start over Bluetooth", EnumBookingState.RUNNING, after.state);
        assertTrue(loggedSince(logged, "Replay state sent for car 5"));
    }

    @Test
    public void aReplayIsRetriedOnlyWithoutConnection() throws Exception {
        // The same booking object is handed to both replays, so changing its replay secret changes
        // what the worker is given.
        Booking booking = booking(7);
        String secret = booking.deviceData.replaySecret;
        booking.deviceData.replaySecret = "not-the-box-secret";
        // With a wrong secret the backend refuses the state, and the worker answers failure, which
        // WorkManager treats as final and does not run again.
        assertEquals("a refused state is not sent again", ListenableWorker.Result.failure(), replay(booking, unlocked()));

        // The secret is restored so the backend would accept the state; with the stub stopped, the
        // worker cannot reach it and answers retry, which WorkManager reschedules.
        booking.deviceData.replaySecret = secret;
        backend.stub().stop();
        assertEquals(ListenableWorker.Result.retry(), replay(booking, unlocked()));
    }

    @Test
    public void theAppStartSetsUpTheNotificationChannelsAndTheRemoteLog() {
        // Reads the channels straight from the system service; the application under Robolectric
        // has already been created, so no screen has to start first.
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                notifications.getNotificationChannel(NotificationsHelper.CAR_CONNECTION_NOTIFICATIONS_CHANNEL).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel(NotificationsHelper.REMOTE_NOTIFICATIONS_CHANNEL).getImportance());
        assertEquals("https://api.remotelog.example", Bugfender.getApiUrl());
        assertEquals(context.getString(R.string.bugfender_production_key), Bugfender.getAppKey());

        // The app coming to the foreground is logged.
        int logged = Bugfender.getLogLines().size();
        // Starting the launcher screen brings the app to the foreground, and that should add the
        // user-agent line to the log.
        start(launcherIntent());
        assertTrue(loggedSince(logged, "User Agent: Android"));
    }

    @Test
    public void aBookingSavedToTheCalendarIsDownloadedAndHandedOverThroughTheFileProvider() throws Exception {
        Booking booking = booking(1);
        Activity details = start(new Intent(context, BookingDetailsActivity.class).putExtra("ARGUMENT_BOOKING", booking));
        RecyclerView rows = details.findViewById(R.id.booking_data);
        // Waits for the details list to be filled, since tapRow has to find the calendar row by
        // its text.
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        tapRow(rows, details.getString(R.string.booking_save_to_calendar_button));

        // The system's download manager fetches the file into the app's Download folder.
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Exactly one download must be enqueued by the single tap.
        assertEquals(1, shadowDownloads.getRequestCount());
        long id;
        // The shadow hands out requests by id, so the id is read from the download manager's own
        // query; the cursor is closed by try-with-resources.
        try (android.database.Cursor enqueued = downloads.query(new DownloadManager.Query())) {
            assertTrue(enqueued.moveToFirst());
            id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(Uri.parse(booking.calendarUrl), shadowOf(request).getUri());
        // Robolectric's download manager fetches nothing, so the test copies the calendar file
        // into the request's destination itself; the content check at the end reads this copy.
        File file = new File(shadowOf(request).getDestination().getPath());
        assertEquals(context.getExternalFilesDir("Download"), file.getParentFile());
        try (InputStream in = new URL(booking.calendarUrl).openStream()) {
            Files.copy(in, file.toPath());
        }
        // Sends the completion broadcast the system would send for this download id; idling the
        // main looper lets the app's receiver run before the next started screen is read.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent toCalendar = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, toCalendar.getAction());
        assertEquals("text/calendar", toCalendar.getType());
        assertEquals("com.mobilityinternational.classic.client103.fileprovider", toCalendar.getData().getAuthority());
        assertEquals("/downloads/" + file.getName(), toCalendar.getData().getPath());
        // The read grant lets the receiving calendar app open a file kept in the app's own
        // external files folder.
        assertTrue((toCalendar.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(Files.readString(file.toPath()).contains("BEGIN:VCALENDAR"));
    }

    // ---- helpers

    private static CarState unlocked() {
        // Only the central lock is set, and it is the field the test checks after the replay.
        CarState reading = new CarState();
        reading.centralLock = EnumLockState.UNLOCKED;
        return reading;
    }

    /**
     * Hands the reading to the booking's vehicle connection, as the car library does, and runs
     * the replay it schedules. WorkManager would run it once a network is there; under
     * Robolectric it is run here the way WorkManager runs a worker, with the request's input.
     */
    private ListenableWorker.Result replay(Booking booking, CarState reading) throws Exception {
        // Diffs the tagged work ids before and after the update, so only the request enqueued by
        // this call is picked; zero or several new requests fail the test here.
        Set<UUID> earlier = replayIds();
        VehicleConnectionHelper.getInstance(context, booking).updateCarState(reading, true);
        Set<UUID> scheduled = replayIds();
        scheduled.removeAll(earlier);
        assertEquals(1, scheduled.size());
        UUID id = scheduled.iterator().next();

        // The single-thread executor runs the Room query off the main thread; get blocks until the
        // WorkSpec is loaded, then the executor is shut down.
        ExecutorService database = Executors.newSingleThreadExecutor(); // Room refuses the main thread
        WorkSpec spec = database.submit(() ->
                WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(id.toString())).get();
        database.shutdown();
        assertEquals("it waits for a network", NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        // A direct executor runs the worker's background and task work on the calling thread, so
        // the worker runs without a WorkManager scheduler.
        Executor direct = Runnable::run;
        // Builds the parameters from the stored request: its id and input data, no tags, a first
        // run attempt, the direct executor, and no progress or foreground updater.
        WorkerParameters parameters = new WorkerParameters(id, spec.input, List.of(), new WorkerParameters.RuntimeExtras(),
                0, 0, direct, new WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The worker class is created from the class name stored in the WorkSpec, so the same
        // class the app enqueued is run.
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, spec.workerClassName, parameters);
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        // The future may complete only once the backend has answered, so the test waits for it
        // before reading the result.
        Backend.await(result::isDone);
        return result.get();
    }

    /**
     * WorkManager tags each request with its worker's class name, so this tag finds every replay
     * request in any state.
     */
    private Set<UUID> replayIds() throws Exception {
        Set<UUID> ids = new HashSet<>();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(ReplayCarStateWorker.class.getName()).get()) {
            ids.add(info.getId());
        }
        return ids;
    }

    private static boolean loggedSince(int from, String text) {
        List<Bugfender.LogLine> lines = Bugfender.getLogLines();
        // Only lines after index from are searched, and a line matches when its text contains the
        // given text.
        return lines.subList(from, lines.size()).stream().anyMatch(line -> line.text.contains(text));
    }
}
