package com.velleren.easytimelapse.status;

/**
 * Storage figures for primary external storage and for a removable volume, sizes in MB and
 * percentages as whole-number free shares; every field starts at zero or false.
 */
public class StorageStatusData {
    public long TotalSpace;
    public long Available;
    public long Percent;

    public long TotalSpaceSD;
    public long AvailableSD;
    public long PercentSD;

    public boolean SdAvailable;
    public boolean Low;

    public StorageStatusData() {
        this.TotalSpace = 0L;
        this.Available = 0L;
        this.Percent = 0L;

        this.TotalSpaceSD = 0L;
        this.AvailableSD = 0L;
        this.PercentSD = 0L;

        this.SdAvailable = false;
        this.Low = false;
    }
}
