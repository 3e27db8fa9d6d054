package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.Api;

import java.util.Locale;

public class ApiHelper {
    /**
     * One preferences file holds both keys, and load, set and clear all open it by this name.
     */
    private static final String PREFERENCES_CUSTOM_BACKEND = "PREFERENCES_CUSTOM_BACKEND";
    private static final String KEY_SCHEME = "KEY_SCHEME";
    private static final String KEY_DOMAIN = "KEY_DOMAIN";

    public static void loadCustomBackend(Context context) {
        if (isBackendChangeable()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_CUSTOM_BACKEND, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Missing keys come back as null, which setCustomBackend does not apply, so the
                // Api keeps its defaults. Passing false avoids writing the values just read back
                // to the same file.
                setCustomBackend(context, sharedPreferences.getString(KEY_SCHEME, null), sharedPreferences.getString(KEY_DOMAIN, null), false);
            }
        }
    }

    private static void setCustomBackend(Context context, String scheme, String domain, boolean doSaveToPreferences) {
        if(isBackendChangeable()) {
            if (doSaveToPreferences) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_CUSTOM_BACKEND, Context.MODE_PRIVATE);
                sharedPreferences.edit().putString(KEY_SCHEME, scheme).putString(KEY_DOMAIN, domain).apply();
            }
            // Both parts must be non-null and non-empty, otherwise the Api keeps its current
            // scheme and domain.
            if (scheme != null && domain != null && !scheme.isEmpty() && !domain.isEmpty()) {

                Api.getInstance().setBackendScheme(scheme);
                Api.getInstance().setBackendDomain(domain);
            }
        }
    }

    public static void changeCustomBackend(Context context) {
        if(!isBackendChangeable()) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);
        builder.setTitle("Enter custom backend URL");
        EditText editText = new EditText(context);
        String currentBackend = String.format(Locale.getDefault(),"%s://%s", Api.getInstance().getBackendScheme(), Api.getInstance().getBackendDomain());
        editText.setText(currentBackend);
        builder.setView(editText);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {

            Uri uri = Uri.parse(editText.getText().toString());
            setCustomBackend(context, uri.getScheme(), uri.getAuthority() + uri.getPath(), true);
        });
        builder.show();
    }

    public static boolean isBackendChangeable() {
        return isPrereleaseBuild();
    }

    public static boolean isPrereleaseBuild() {
        // Compares two fixed literals, so it returns false in this build, and isBackendChangeable
        // returns false too.
        return "production".equals("prerelease");
    }

    /**
     * This path is not gated by isBackendChangeable. It removes only the stored values and leaves
     * the scheme and domain the Api already holds.
     */
    public static void clearCustomBackend(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_CUSTOM_BACKEND, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

}
