// Stand-in for Google Play services and the Play Store being installed on a device: the package
// entries a test installs into the device's package manager, signed with the certificate the client
// library checks, so that GoogleApiAvailability reports Play services as available.
package standins.gms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The two packages a device with Play services has: com.google.android.gms and
 * com.android.vending, as enabled system apps of a current version. A test installs them, e.g.
 * with Robolectric's ShadowPackageManager.installPackage, before the app asks for Play services.
 */
public final class PlayServicesPackages {

    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    /** A current Play services version, above what the Maps client requires (13400000). */
    public static final int VERSION_CODE = 243530000;

    private PlayServicesPackages() {
    }

    public static List<PackageInfo> packages() {
        return Arrays.asList(packageInfo(PLAY_SERVICES_PACKAGE), packageInfo(PLAY_STORE_PACKAGE));
    }

    @SuppressWarnings("deprecation")
    private static PackageInfo packageInfo(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionCode = VERSION_CODE;
        packageInfo.versionName = String.valueOf(VERSION_CODE);
        packageInfo.signatures = new Signature[] {new Signature(googleCertificate())};
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.enabled = true;
        applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        packageInfo.applicationInfo = applicationInfo;
        return packageInfo;
    }

    /**
     * The signing certificate of Play services: the first of the certificates the client library
     * (play-services-basement) accepts for it, read from the library itself.
     */
    private static byte[] googleCertificate() {
        try {
            Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            certificates.setAccessible(true);
            Object first = Array.get(certificates.get(null), 0);
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(first);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Play services certificate not found in the client library", e);
        }
    }
}
