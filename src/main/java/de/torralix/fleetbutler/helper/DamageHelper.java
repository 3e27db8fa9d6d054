package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.DamageLocation;
import de.torralix.fleetbutler_sdk.models.DamageProtocol;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.File;
import java.util.ArrayList;

/**
 * The offline store of the damage protocols, one per car, as last fetched. A damage reported on the
 * protocol while there is no connection is kept as a local damage (see DeprecatedDamageHelper) and
 * shown in the stored protocol until it is sent.
 */
public class DamageHelper {

    private static final String PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS = "PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS";
    private static final String KEY_DAMAGE_PROTOCOL_PREFIX = "KEY_DAMAGE_PROTOCOL_";

    /**
     * The stored protocol of the car, or null when none is stored.
     */
    public static DamageProtocol getOfflineRemoteDamageProtocol(Context context, Integer carId) {
        if (context == null || carId == null) {
            return null;
        }
        return DamageProtocol.fromJSON(getOfflineDamageProtocolsPreferences(context).getString(KEY_DAMAGE_PROTOCOL_PREFIX + carId, null));
    }

    public static void updateOfflineRemoteDamageProtocol(Context context, Integer carId, DamageProtocol damageProtocol) {
        if (context == null || carId == null || damageProtocol == null) {
            return;
        }
        getOfflineDamageProtocolsPreferences(context).edit()
                .putString(KEY_DAMAGE_PROTOCOL_PREFIX + carId, damageProtocol.toJSON())
                .apply();
    }

    public static void clearOfflineRemoteDamageProtocol(Context context) {
        if (context == null) {
            return;
        }
        getOfflineDamageProtocolsPreferences(context).edit().clear().apply();
    }

    /**
     * Sends the local damages first, then fetches the booking's protocol and stores it for the
     * car. Without a connection the stored protocol stays as it is.
     */
    public static void setOfflineDamageProtocolFromRemote(Activity activity, Booking booking) {
        if (activity == null || booking == null || booking.id == null || booking.car == null || booking.car.id == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final int bookingId = booking.id;
        final Integer carId = booking.car.id;
        DeprecatedDamageHelper.sendLocalDamages(context, () ->
                Api.getInstance().getDamageProtocol(context, bookingId, new Callback<DamageProtocol>() {
                    @Override
                    public void success(DamageProtocol damageProtocol) {
                        updateOfflineRemoteDamageProtocol(context, carId, damageProtocol);
                    }
                }));
    }

    /**
     * Keeps a damage that could not be sent (see DeprecatedDamageHelper.addLocalDamage) and adds it,
     * at its location, to the stored protocol of the booking's car.
     */
    public static void addLocalDamage(Context context, Api.ParamsForCreateDamagesForBookingBuilder params, File photo, Booking booking, DamageLocation damageLocation) {
        DeprecatedDamageHelper.addLocalDamage(context, params, photo, booking);
        if (context == null || params == null || booking == null || booking.car == null) {
            return;
        }
        DamageProtocol damageProtocol = getOfflineRemoteDamageProtocol(context, booking.car.id);
        if (damageProtocol == null) {
            damageProtocol = new DamageProtocol();
        }
        if (damageProtocol.damages == null) {
            damageProtocol.damages = new ArrayList<>();
        }
        final Damage damage = BaseModel.getObjectMapper().convertValue(params.export(), Damage.class);
        damage.locationRecord = damageLocation;
        damageProtocol.damages.add(damage);
        updateOfflineRemoteDamageProtocol(context, booking.car.id, damageProtocol);
    }

    private static SharedPreferences getOfflineDamageProtocolsPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS, Context.MODE_PRIVATE);
    }
}
