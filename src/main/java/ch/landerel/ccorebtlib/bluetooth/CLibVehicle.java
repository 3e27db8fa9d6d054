/*
 * Holds one vehicle's display name, Bluetooth address, organisation, vehicle id and database id.
 * Its identity is defined by organisation and vehicle id alone. The fields are public and mutable,
 * so the setters and direct assignment change the same state; vehicleId has no setter but can
 * still be assigned directly.
 */
package ch.landerel.ccorebtlib.bluetooth;

/**
 * Represents a vehicle known to the Bluetooth library
 */
public class CLibVehicle {

    public String btAddress;
    public String organisation;
    public String vehicleId;
    public String carName;
    /**
     * Database id; the four-argument constructor sets it to -1.
     */
    public long carIdDb;

    public CLibVehicle(String carName, String btAddress, String organisation, String vehicleId, long carId_DB) {
        this.carName = carName;
        this.btAddress = btAddress;
        this.organisation = organisation;
        this.vehicleId = vehicleId;
        this.carIdDb = carId_DB;
    }

    public CLibVehicle(String carName, String btAddress, String organisation, String vehicleId) {
        this.carName = carName;
        this.btAddress = btAddress;
        this.organisation = organisation;
        this.vehicleId = vehicleId;
        this.carIdDb = -1;
    }

    /**
     * Builds a name by concatenating the two ids without reading any instance state, e.g.
     * organisation 12 and vehicle 345 give "org12car345".
     */
    public static String getFactoryVehicleName(long organisationId, long vehicleId) {
        return "org" + organisationId + "car" + vehicleId;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        } else if (otherObject instanceof CLibVehicle) {
            CLibVehicle otherVehicle = (CLibVehicle) otherObject;
            // Name, Bluetooth address and database id are ignored, so two entries with the same
            // organisation and vehicle id compare equal even when their addresses differ.
            if (this.organisation.equals(otherVehicle.organisation) && this.vehicleId.equals(otherVehicle.vehicleId)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, treating null as 0, so equal vehicles
        // get equal hash codes; changing organisation through its setter while the object sits in
        // a hash set changes its hash.
        int result = organisation == null ? 0 : organisation.hashCode();
        return 31 * result + (vehicleId == null ? 0 : vehicleId.hashCode());
    }

    public String getBtAddress() {
        return btAddress;
    }

    public long getCarId_DB() {
        return carIdDb;
    }

    public String getCarName() {
        return carName;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public void setCarId_DB(long carId_DB) {
        this.carIdDb = carId_DB;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    @Override
    public String toString() {
        return "Vehicle(" + this.carName + ", " + this.vehicleId + ", " + this.organisation + ")";
    }
}
