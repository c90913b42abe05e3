/*
 * Finds storage mount points and free space for the offline tile data. refresh runs the shell
 * mount command and sorts its lines: FAT mounts before KitKat go to the external list, fuse mounts
 * to the internal list. On KitKat and later it then adds the app's external files directories that
 * lie under no internal mount. Both lists are shared state that hasAdditionalSdcard and
 * getAdditionalSdcardPath read as of the last refresh, while the primary storage path and its free
 * space come straight from Environment and StatFs. One lazily created instance holds the lists.
 */
package de.mirorix.saveoffline;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SdcardHelper {

    /**
     * Folder name used under both primary storage and the additional card.
     */
    public static final String DEFAULT_DATA_FOLDER_NAME = "AlpRegio";

    private static SdcardHelper unique = null;
    private List<String> mInternalMounts = new ArrayList<String>();
    private List<String> mExternalMounts = new ArrayList<String>();

    // Singleton pattern
    public static SdcardHelper instance() {
        // The first call builds the instance, and its constructor runs refresh, so that call
        // starts a mount process.
        if (unique == null) {
            unique = new SdcardHelper();
        }
        return unique;
    }

    private SdcardHelper() {
        refresh();
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries; if mount can't be run, the
     * exception is printed and the lists stay empty apart from the KitKat directories added below.
     */
    public void refresh() {
        mInternalMounts.clear();
        mExternalMounts.clear();

        Runtime runtime = Runtime.getRuntime();
        Process proc;
        try {
            proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {

                // Lines that mention secure or asec are dropped before the type check; a line that
                // contains both fat and fuse goes only to the FAT branch, because it is tested
                // first.
                if (line.contains("secure") || line.contains("asec"))
                    continue;

                if (line.contains("fat")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // FAT mounts are only used below API 19
                        // Splits on single spaces and takes column 1 as the mount point, e.g.
                        // "/dev/block/vold/179:1 /mnt/sdcard vfat rw" gives "/mnt/sdcard".
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1) {
                            File test = new File(columns[1]);
                            Log.i(getClass(), "Found external mount: " + test.getPath() + " " + test.exists());
                            // Only existing paths under /mnt or /storage are kept; the same filter
                            // applies to fuse mounts below.
                            if (test.exists() && (test.getPath().startsWith("/mnt") || test.getPath().startsWith("/storage"))) {
                                mExternalMounts.add(columns[1]);
                            }
                        }
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        File test = new File(columns[1]);
                        Log.i(getClass(), "Found internal mount: " + test.getPath() + " " + test.exists());
                        if (test.exists() && (test.getPath().startsWith("/mnt") || test.getPath().startsWith("/storage"))) {
                            mInternalMounts.add(columns[1]);
                        }
                    }
                }
            }
            br.close();
            proc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Try to get new compat folders
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // One entry per storage volume, primary first; entries can be null for volumes that
            // are not available, hence the check below.
            File[] dirs = MyApplication.getAppContext().getExternalFilesDirs(null);
            if (dirs != null && dirs.length > 0) {
                for (int i = 0; i < dirs.length; i++) {
                    if (dirs[i] != null && dirs[i].exists()) { // Make sure we are mounted
                        Log.i(getClass(), "Found external mount: " + dirs[i].getPath());
                        boolean isInternal = false;
                        // Skip folders that lie on an internal mount
                        for (int j = 0; j < mInternalMounts.size(); j++) {
                            // Prefix match, so with an internal mount "/storage/emulated" a
                            // directory "/storage/emulated/0/Android/data/..." is skipped. Kept
                            // entries are app files directories rather than volume roots, and
                            // getAdditionalSdcardPath returns them as they are.
                            if (dirs[i].getPath().startsWith(mInternalMounts.get(j))) {
                                Log.i(getClass(), "Path is internal");
                                isInternal = true;
                                break;
                            }
                        }
                        if (!isInternal) {
                            mExternalMounts.add(dirs[i].getPath());
                        }
                    }
                }
            }
        }

        Log.e(getClass(), "ExtStorageDir: " + Environment.getExternalStorageDirectory().getPath());

    }

    public boolean isSdcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public File getSdDataFolder() {
        File folder = new File(getSdcardPath(), DEFAULT_DATA_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Returns false as soon as any entry equals the primary storage path, even if other entries
     * exist; otherwise true when the list is non-empty, e.g. ["/storage/1A2B-3C4D"] with primary
     * "/storage/emulated/0" gives true.
     */
    public boolean hasAdditionalSdcard() {
        String exDir = Environment.getExternalStorageDirectory().getPath();

        for (String exPath : mExternalMounts) {
            if (exPath.equals(exDir)) {
                return false;
            }
        }

        return mExternalMounts.size() > 0;
    }

    public String getAdditionalSdcardPath() {
        if (hasAdditionalSdcard()) {
            // Only the first external entry is ever used.
            return mExternalMounts.get(0);
        } else {
            return null;
        }
    }

    public float bytesAvailableOnSdCard() {
        if (isSdcardMounted()) {
            StatFs stat = new StatFs(getSdcardPath());
            // The cast makes the product long before multiplying, e.g. 4096 bytes times 1,000,000
            // blocks is 4,096,000,000, beyond the int range.
            long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            return bytesAvailable;
        } else return 0;
    }

    /**
     * Checking hasAdditionalSdcard first ensures StatFs gets a non-null path; it returns 0 when
     * there is no additional card.
     */
    public float bytesAvailableOnExtSdCard() {
        if (hasAdditionalSdcard()) {
            StatFs stat = new StatFs(getAdditionalSdcardPath());
            long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            return bytesAvailable;
        } else return 0;
    }


}
