// Stand-in for the map implementation that Google Play services provides on a device: the Maps
// client library (play-services-maps) loads this class from the maps module (see ModuleDescriptor)
// and asks it for map views, camera updates and bitmap descriptors, which standins.maps provides.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;

import standins.maps.StandInBitmapDescriptors;
import standins.maps.StandInCameraUpdates;
import standins.maps.StandInMapViewDelegate;

/**
 * The module's entry point (the client's ICreator). Map fragments and street view are not
 * provided; the app uses MapView only.
 */
public class CreatorImpl extends Binder implements zzf {

    private static final String DESCRIPTOR = "com.google.android.gms.maps.internal.ICreator";
    private static final int RENDERER_LEGACY = 1;

    public CreatorImpl() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The renderer in use. */
    @Override
    public int zzd() {
        return RENDERER_LEGACY;
    }

    @Override
    public ICameraUpdateFactoryDelegate zze() {
        return new StandInCameraUpdates();
    }

    @Override
    public IMapFragmentDelegate zzf(IObjectWrapper activity) {
        return null;
    }

    /** A map view for the given context (wrapped) with its options. */
    @Override
    public IMapViewDelegate zzg(IObjectWrapper context, GoogleMapOptions options) {
        return new StandInMapViewDelegate((Context) ObjectWrapper.unwrap(context), options);
    }

    @Override
    public IStreetViewPanoramaFragmentDelegate zzh(IObjectWrapper activity) {
        return null;
    }

    @Override
    public IStreetViewPanoramaViewDelegate zzi(IObjectWrapper context, StreetViewPanoramaOptions options) {
        return null;
    }

    @Override
    public zzi zzj() {
        return new StandInBitmapDescriptors();
    }

    /** Initialisation with the module's resources (wrapped), used for fromResource icons. */
    @Override
    public void zzk(IObjectWrapper resources, int clientVersion) {
        StandInBitmapDescriptors.setResources((Resources) ObjectWrapper.unwrap(resources));
    }

    /** Initialisation with the app's context (wrapped) and the preferred renderer. */
    @Override
    public void zzl(IObjectWrapper context, int preferredRenderer) {
    }
}
