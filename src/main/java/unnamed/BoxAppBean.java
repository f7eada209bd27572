/*
 * Holds one app entry: a user ID, a package name, a display label and an icon. Equality and
 * hashing cover all four fields, so the same package under two user IDs gives two distinct beans.
 * The fields are public and mutable, so changing one after the bean has gone into a hash-based
 * collection changes its hash.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;

public final class BoxAppBean {

    public int userID;
    public String pkg;
    public String name;
    public Drawable icon;


    /**
     * The package, name and icon must be non-null or the constructor throws; userID can be any
     * int, including 0.
     */
    public BoxAppBean(int userID, String pkg, String name, Drawable icon) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(icon, "icon");

        this.userID = userID;
        this.pkg = pkg;
        this.name = name;
        this.icon = icon;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BoxAppBean)) {
            return false;
        } else {
            BoxAppBean that = (BoxAppBean) other;
            if (this.userID != that.userID) {
                return false;
            } else if (!Intrinsics.areEqual(this.pkg, that.pkg)) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else {
                // The icon is compared with the Drawable's own equals, after the cheaper ID and
                // string checks have passed.
                return Intrinsics.areEqual(this.icon, that.icon);
            }
        }
    }

    public int hashCode() {
        // Folds the fields in with the usual factor of 31: ((userID*31 + pkgHash)*31 +
        // nameHash)*31 + iconHash, letting int overflow wrap.
        return ((((this.userID * 31 + this.pkg.hashCode()) * 31 + this.name.hashCode()) * 31) + this.icon.hashCode());
    }

    public String toString() {
        return "BoxAppBean(userID=" + this.userID + ", pkg=" + this.pkg + ", name=" + this.name + ", icon=" + this.icon + ")";
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getName() {
        return name;
    }

    public final String getPkg() {
        return pkg;
    }

    public final int getUserID() {
        return userID;
    }

}
