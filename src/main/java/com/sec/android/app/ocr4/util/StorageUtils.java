/*
 * Reports free and total space on the primary external storage or a removable volume, less a fixed
 * reserve, and turns free space into an estimate of how many more images fit. For the removable
 * case, setStorageVolume must run first, because it fills the shared static volume that the stat
 * methods read when storage is 1. getRemainCount chains getAvailableStorage with getMaxSizeOfImage
 * and maps failures to NO_STORAGE_ERROR.
 */
package com.sec.android.app.ocr4.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.sec.android.app.ocr4.CameraResolution;

import java.util.List;

public class StorageUtils {
    protected static final String TAG                     = "StorageUtils";

    /**
     * Reserve subtracted from every free and total figure: 65 * 1024 * 1024 = 68,157,440 bytes.
     */
    public static final long      LOW_STORAGE_THRESHOLD   = 65*1024*1024; //65MB

    public static final int       NO_STORAGE_ERROR        = -1;
    public static final int       CANNOT_STAT_ERROR       = -2;

    protected static StorageManager mStorageManager;
    /**
     * Set only by setStorageVolume. It stays null until a removable volume is found, and a later
     * call that finds none does not clear it.
     */
    protected static StorageVolume  mSDStorageVolume;

    public static void setStorageVolume(Context activityContext) {
        mStorageManager = (StorageManager) activityContext.getSystemService(Context.STORAGE_SERVICE);
        if(mStorageManager != null) {
            List<StorageVolume> storageVolumes = mStorageManager.getStorageVolumes();
            // Each removable volume overwrites the previous match, so when there are several, the
            // last one in the list is kept.
            for (StorageVolume storageVolume : storageVolumes) {
                if (storageVolume.isRemovable()) {
                    mSDStorageVolume = storageVolume;
                }
            }
        } else {
             Log.w(TAG,"cannot create mStorageManger");
        };
    }

    public static boolean isStorageMounted(){
        return false;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getExternalSDStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Free bytes are divided by the per-image estimate and truncated to int. When free space is
     * under the reserve, remain is negative and the count is zero or negative. A zero estimate
     * makes the division throw, and the catch maps that to NO_STORAGE_ERROR, as it does any stat
     * failure.
     */
    public static int getRemainCount(int storage, int resolution, int quality) {
        long remain = StorageUtils.getAvailableStorage(storage);
        int remainCount = NO_STORAGE_ERROR;

        if(remain != CANNOT_STAT_ERROR)
        {

            try
            {
                remainCount = (int) (remain / StorageUtils.getMaxSizeOfImage(resolution, quality));
            }
            catch (Exception e)
            {
                remainCount = NO_STORAGE_ERROR;
            }
        }
        else
        {
            remainCount = NO_STORAGE_ERROR;
        }

        return remainCount;

    }

    public static long getAvailableStorage(int storage) {

       try {

           String storageDirectory;

           // A value of 1 selects the removable volume, and any other value reads the primary
           // external storage directory. If no removable volume was recorded, the dereference
           // throws a NullPointerException, which the catch below turns into CANNOT_STAT_ERROR.
           if(storage == 1)
               storageDirectory = mSDStorageVolume.getDirectory().getPath();
           else
               storageDirectory = getExternalStoragePath();

           StatFs stat = new StatFs(storageDirectory);

           return ((long)stat.getAvailableBlocksLong() * (long)stat.getBlockSizeLong()) - LOW_STORAGE_THRESHOLD;

           } catch (RuntimeException ex) {
               Log.w(TAG,"cannot stat the filesystem then we don't know how many free bytes exist");
               return CANNOT_STAT_ERROR;
           }
    }

    public static long getTotalStorage(int storage) {
        try {

            String storageDirectory;

            if(storage == 1)
                storageDirectory = mSDStorageVolume.getDirectory().getPath();
            else
                storageDirectory = getExternalStoragePath();

            StatFs stat = new StatFs(storageDirectory);

            return ((long)stat.getBlockCountLong() * (long)stat.getBlockSizeLong()) - LOW_STORAGE_THRESHOLD;

            } catch (RuntimeException ex) {
                Log.w(TAG,"cannot stat the filesystem then we don't know how many free bytes exist");
                return CANNOT_STAT_ERROR;
            }
     }

    /**
     * Estimates bytes from the pixel count, and the division by 4500 truncates before the factors
     * apply. For a 4000x3000 size, 12,000,000 / 4500 = 2666. Quality 2 gives 2666 * 1024 =
     * 2,729,984. Quality 1 gives 2666 * 120 / 80 = 3999, times 1024 = 4,094,976. Quality 0 gives
     * 4998 * 1024 = 5,117,952. Any other quality falls back to 1 MiB.
     */
    public static long getMaxSizeOfImage(int resolution, int quality){
        long size;
        if (quality == 2){
            size = ((long)CameraResolution.getIntWidth(resolution) * (long)CameraResolution.getIntHeight(resolution)/4500) * 1024;
        }else if(quality == 1){
            size = ((long)CameraResolution.getIntWidth(resolution) * (long)CameraResolution.getIntHeight(resolution)/4500) * 120/80 * 1024;
        }else if(quality == 0){
            size = ((long)CameraResolution.getIntWidth(resolution) * (long)CameraResolution.getIntHeight(resolution)/4500) * 150/80 * 1024;
        }else{
            Log.v(TAG, "Resolution or Quality setting maybe wrong");
            size = 1024*1024;
        }

        return size;
    }
}
