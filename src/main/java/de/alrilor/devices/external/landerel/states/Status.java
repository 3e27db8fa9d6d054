package de.alrilor.devices.external.landerel.states;

/**
 * What one read of the car reported. A field stays null when the read did not include it.
 * Distances are in kilometres, the fuel level in percent, lat/lng in degrees.
 */
public class Status {
    public LockedUnlocked centralLock = null;
    public OffOn ignition = null;
    public OffOn charge = null;
    public Float fuelLevel = null;
    public Float drivenDistance = null;
    public Float mileage = null;
    public Float lat = null;
    public Float lng = null;
}
