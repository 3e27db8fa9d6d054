/*
 * Background job that reads a car id, a car state as JSON and an optional booking id, timestamp,
 * reason and replay secret from its input data, and posts them through Api.replayCarState.
 * startWork bridges the callback-based Api to the future that WorkManager expects. The completer
 * is set either by the early exit for bad input or by the success or failure callback. Results map
 * to WorkManager's success, retry or failure.
 */
package de.torralix.fleetbutler.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.EnumReplayReason;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Sends a car state that was read from the vehicle over Bluetooth to the backend, so that the
 * backend knows e.g. that the car got unlocked even when the phone was offline at that moment.
 * Scheduled by the vehicle connection helpers with the network as constraint; without a connection
 * it is tried again later.
 */
public class ReplayCarStateWorker extends ListenableWorker {

    /**
     * startWork reads the car id and booking id only as ints and the timestamp only as a long, so
     * they must be stored with those types.
     */
    public static final String ARGUMENT_CAR_ID_INTEGER = "ARGUMENT_CAR_ID_INTEGER";
    public static final String ARGUMENT_BOOKING_ID_INTEGER = "ARGUMENT_BOOKING_ID_INTEGER";
    public static final String ARGUMENT_TIMESTAMP = "ARGUMENT_TIMESTAMP";
    public static final String ARGUMENT_REPLAY_REASON_STRING = "ARGUMENT_REPLAY_REASON_STRING";
    public static final String ARGUMENT_REPLAY_SECRET = "ARGUMENT_REPLAY_SECRET";
    public static final String ARGUMENT_CAR_STATE_JSON = "ARGUMENT_CAR_STATE_JSON";

    public ReplayCarStateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // The lambda's return value is only a debug label for the future; the result reaches
        // WorkManager through completer.set.
        return CallbackToFutureAdapter.getFuture(completer -> {
            Data input = getInputData();
            // A missing id reads as -1 and, like any negative id, fails the work before any
            // request is made.
            int carId = input.getInt(ARGUMENT_CAR_ID_INTEGER, -1);
            CarState carState = CarState.fromJSON(input.getString(ARGUMENT_CAR_STATE_JSON));
            // failure rather than retry: input that is missing now will be missing on every later
            // run as well.
            if (carId < 0 || carState == null) {
                log("❗ Replay state canceled: no car id or car state");
                completer.set(Result.failure());
                return "replayCarState";
            }

            Api.ParamsForReplayCarStateBuilder params = new Api.ParamsForReplayCarStateBuilder()
                    .setReason(getReplayReason(input.getString(ARGUMENT_REPLAY_REASON_STRING)))
                    .setReplaySecret(input.getString(ARGUMENT_REPLAY_SECRET))
                    .setCarState(carState);
            // The key counts only when it holds an Integer; a value stored as a long is skipped,
            // and then no booking_id is sent.
            if (input.hasKeyWithValueOfType(ARGUMENT_BOOKING_ID_INTEGER, Integer.class)) {
                params.setBookingId(input.getInt(ARGUMENT_BOOKING_ID_INTEGER, 0));
            }
            // Epoch milliseconds; without the key no timestamp parameter is sent.
            if (input.hasKeyWithValueOfType(ARGUMENT_TIMESTAMP, Long.class)) {
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTimeInMillis(input.getLong(ARGUMENT_TIMESTAMP, 0));
                params.setTimestamp(timestamp);
            }

            Api.getInstance().replayCarState(getApplicationContext(), carId, params, new Callback<EmptyHash>() {
                @Override
                public void success(EmptyHash data) {
                    log("🔁 Replay state sent for car " + carId);
                    completer.set(Result.success());
                }

                @Override
                public void failure(Callback.Error error, JSONObject errorResponse) {
                    log("🔁 Replay state failed for car " + carId + ": " + error);
                    // Only a missing connection is worth another try; the backend refusing the
                    // state would refuse it again.
                    completer.set(error == Callback.Error.NO_CONNECTION ? Result.retry() : Result.failure());
                }
            });
            return "replayCarState";
        });
    }

    /**
     * Compares the stored string with each constant's toString. A null or unknown value falls back
     * to GENERIC_UPDATE, so an unreadable reason does not stop the replay.
     */
    private static EnumReplayReason getReplayReason(String value) {
        for (EnumReplayReason reason : EnumReplayReason.values()) {
            if (reason.toString().equals(value)) {
                return reason;
            }
        }
        return EnumReplayReason.GENERIC_UPDATE;
    }

    /**
     * hashCode tags each worker instance, so log lines from one run can be grouped.
     */
    private void log(String message) {
        RemoteLogHelper.log(Log.DEBUG, message, getClass().getSimpleName(), hashCode());
    }
}
