// Stand-in for the Places SDK's place model (com.google.android.libraries.places.api.model.Place):
// the Places versions the Maven registry serves lack Places.initialize(Context, String), so the
// Places part the app uses counts as not served. Only the members the app calls are written here.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/** A place picked by the user: name, address and position, each of which may be null. */
public final class Place implements Parcelable {

    /** The place details a caller can ask the autocomplete screen for. */
    public enum Field {
        ADDRESS, LAT_LNG, NAME
    }

    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Place)) {
            return false;
        }
        Place place = (Place) other;
        return Objects.equals(name, place.name)
                && Objects.equals(address, place.address)
                && Objects.equals(latLng, place.latLng);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, latLng);
    }

    @Override
    public String toString() {
        return "Place{name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            String name = source.readString();
            String address = source.readString();
            LatLng latLng = source.readInt() == 1 ? new LatLng(source.readDouble(), source.readDouble()) : null;
            return new Place(name, address, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
