package de.alrilor.devices.ble.cloudboxx.states;

/**
 * The car's status as a CloudBoxx box reports it. A field stays null when the box does not know
 * it. The fuel level is in percent, the mileage in kilometres.
 */
public class Status {
    public LockedUnlocked centralLock = null;
    public LockedUnlocked immobilizer = null;
    public ClosedOpen doors = null;
    public OffOn ignition = null;
    public Card keyfob = null;
    public Card card1 = null;
    public Card card2 = null;
    public Integer fuelLevel = null;
    public Float mileage = null;
}
