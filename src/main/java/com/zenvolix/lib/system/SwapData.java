/*
 * Parcelable record of two binders and three strings that FSystemProvider's swap methods read and
 * return. Both binders must be non-null: the constructor checks them, and so does the creator
 * after reading them from a parcel, while the strings may be null. writeToParcel and
 * SwapDataCreator must keep the same order, two strong binders followed by name, className and
 * interfaceName. equals and hashCode compare all five fields.
 */
package com.zenvolix.lib.system;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public final class SwapData implements Parcelable {

    /**
     * The fields are public and mutable, but hashCode dereferences both binders, so they must stay
     * non-null after construction.
     */
    public IBinder realBinder;
    public IBinder clientBinder;
    public String name;
    public String className;
    public String interfaceName;

    /**
     * Throws when either binder is null; the three strings are stored as given.
     */
    public SwapData(@NonNull IBinder realBinder, @NonNull IBinder clientBinder,
        String name, String className, String interfaceName) {
        Intrinsics.checkNotNullParameter(realBinder, "realBinder");
        Intrinsics.checkNotNullParameter(clientBinder, "clientBinder");
        this.realBinder = realBinder;
        this.clientBinder = clientBinder;
        this.name = name;
        this.className = className;
        this.interfaceName = interfaceName;
    }

    /**
     * Bundle.getParcelable locates this creator through the static CREATOR field.
     */
    public static final SwapData.SwapDataCreator CREATOR = new SwapData.SwapDataCreator();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Strong binders travel as binder references, so the receiving process gets a usable
        // handle rather than a copy of data.
        parcel.writeStrongBinder(realBinder);
        parcel.writeStrongBinder(clientBinder);
        parcel.writeString(name);
        parcel.writeString(className);
        parcel.writeString(interfaceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SwapData)) return false;
        SwapData data = (SwapData) other;
        // areEqual is null-safe, so two null strings compare equal here.
        if (!Intrinsics.areEqual(this.realBinder, data.realBinder)) return false;
        if (!Intrinsics.areEqual(this.clientBinder, data.clientBinder)) return false;
        if (!Intrinsics.areEqual(this.name, data.name)) return false;
        if (!Intrinsics.areEqual(this.className, data.className)) return false;
        if (!Intrinsics.areEqual(this.interfaceName, data.interfaceName)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier; each null string contributes 0.
        int result = this.realBinder.hashCode();
        result = 31 * result + this.clientBinder.hashCode();
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.className != null ? this.className.hashCode() : 0);
        result = 31 * result + (this.interfaceName != null ? this.interfaceName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SwapData(realBinder=" + this.realBinder + ", clientBinder=" + this.clientBinder +
            ", name=" + this.name + ", className="
            + this.className + ", interfaceName=" + this.interfaceName + ")";
    }

    public static final class SwapDataCreator implements Creator {

        @Override
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            IBinder realBinder = parcel.readStrongBinder();
            // A parcel written with a null binder fails this check, so such data cannot be read
            // back.
            Intrinsics.checkNotNullExpressionValue(realBinder, "parcel.readStrongBinder()");
            IBinder clientBinder = parcel.readStrongBinder();
            Intrinsics.checkNotNullExpressionValue(clientBinder, "parcel.readStrongBinder()");
            // Java evaluates arguments left to right, so the three readString calls consume name,
            // className and interfaceName in the order they were written.
            return new SwapData(realBinder, clientBinder, parcel.readString(), parcel.readString(),
                parcel.readString());
        }

        @Override
        public Object[] newArray(int size) {
            // Lets the platform allocate typed arrays when unparcelling lists of SwapData.
            return new SwapData[size];
        }
    }


}
