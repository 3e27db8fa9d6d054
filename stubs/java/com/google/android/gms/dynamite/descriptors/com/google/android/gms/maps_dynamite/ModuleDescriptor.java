// Stand-in for the maps module that Google Play services holds on a device (the Maps client
// library loads the map's implementation from it): declares the module as bundled with the app, so
// the client's module loader picks the app's own com.google.android.gms.maps.internal.CreatorImpl.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.maps_dynamite;

/** The descriptor the module loader reads: the module's id and its (local) version. */
public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.maps_dynamite";
    public static final int MODULE_VERSION = 1;
}
