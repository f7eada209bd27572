package com.zenvolix.lib.system.server.pm;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A package parsed from its APK: its package info with every component, and the intent filters of
 * its activities, services and receivers keyed by component class name.
 */
public final class FPackage implements Parcelable {
    /** Everything an install keeps of the APK's manifest. */
    private static final int PARSE_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS
            | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS;

    public String packageName;
    public PackageInfo packageInfo;
    public final Map<String, List<IntentFilter>> activityFilters = new HashMap<>();
    public final Map<String, List<IntentFilter>> serviceFilters = new HashMap<>();
    public final Map<String, List<IntentFilter>> receiverFilters = new HashMap<>();

    public FPackage(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.packageName = packageInfo.packageName;
    }

    /**
     * Parses the APK at apk, or returns null when it is not a readable package.
     */
    public static FPackage parse(PackageManager pm, File apk) {
        // The archive info carries no intent filters, so the APK is parsed a second time below
        // just for them.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PARSE_FLAGS);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        FPackage fPackage = new FPackage(info);
        try {
            PackageParser.Package parsed = new PackageParser().parsePackage(apk, 0);
            for (PackageParser.Activity a : parsed.activities) {
                fPackage.activityFilters.put(a.className, copyFilters(a.intents));
            }
            for (PackageParser.Service s : parsed.services) {
                fPackage.serviceFilters.put(s.className, copyFilters(s.intents));
            }
            // The parser models receivers with the Activity type, so they are read as
            // PackageParser.Activity too.
            for (PackageParser.Activity r : parsed.receivers) {
                fPackage.receiverFilters.put(r.className, copyFilters(r.intents));
            }
        } catch (Throwable e) {
            // Without filters the components are still reachable by explicit intents.
            e.printStackTrace();
        }
        return fPackage;
    }

    private static List<IntentFilter> copyFilters(List<? extends IntentFilter> filters) {
        ArrayList<IntentFilter> result = new ArrayList<>();
        if (filters != null) {
            for (IntentFilter f : filters) {
                // Each filter becomes a plain IntentFilter, so it writes and reads back through
                // IntentFilter.CREATOR like any other filter.
                result.add(new IntentFilter(f));
            }
        }
        return result;
    }

    /**
     * The reads must mirror writeToParcel: name, package info, then activity, service and receiver
     * filters.
     */
    protected FPackage(Parcel in) {
        packageName = in.readString();
        packageInfo = PackageInfo.CREATOR.createFromParcel(in);
        readFilters(in, activityFilters);
        readFilters(in, serviceFilters);
        readFilters(in, receiverFilters);
    }

    private static void readFilters(Parcel in, Map<String, List<IntentFilter>> map) {
        // Each map is stored as a count, then for each entry its class name and its typed filter
        // list. A count of 0 leaves the map empty.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            map.put(name, in.createTypedArrayList(IntentFilter.CREATOR));
        }
    }

    private static void writeFilters(Parcel dest, Map<String, List<IntentFilter>> map) {
        dest.writeInt(map.size());
        for (Map.Entry<String, List<IntentFilter>> e : map.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeTypedList(e.getValue());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        packageInfo.writeToParcel(dest, flags);
        writeFilters(dest, activityFilters);
        writeFilters(dest, serviceFilters);
        writeFilters(dest, receiverFilters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FPackage> CREATOR = new Creator<FPackage>() {
        @Override
        public FPackage createFromParcel(Parcel in) {
            return new FPackage(in);
        }

        @Override
        public FPackage[] newArray(int size) {
            return new FPackage[size];
        }
    };
}
