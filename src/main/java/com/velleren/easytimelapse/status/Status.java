/*
 * Bundles one storage and one battery snapshot, both created empty on construction, and declares
 * the callback that receives the refreshed Status.
 */
package com.velleren.easytimelapse.status;

public class Status {

    public StorageStatusData StorageStatus;
    public BatteryStatusData BatteryStatus;

    public Status() {
        this.StorageStatus = new StorageStatusData();
        this.BatteryStatus = new BatteryStatusData();
    }


    public interface StatusEvent {
        abstract void StatusUpdated(Status status);

    }
}
