/*
 * Represents a named component with a mutable on/off status. Both equality and hashing include the
 * status, so calling setStatus changes how an existing bean compares and hashes.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class BoxComponentBean {

    public final String name;

    public boolean status;

    public BoxComponentBean(String name, boolean status) {
        // A null name throws here; status can take either value.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.status = status;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isStatus() {
        return this.status;
    }

    public final void setStatus(boolean status) {
        this.status = status;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BoxComponentBean)) {
            return false;
        } else {
            BoxComponentBean that = (BoxComponentBean) other;
            if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else {
                return this.status == that.status;
            }
        }
    }

    public int hashCode() {
        // The hash is the name's hash times 31, plus 1 for true or 0 for false. For example, a
        // name hash of h with status true gives 31h + 1.
        int statusHash = this.status ? 1 : 0;
        if (statusHash != 0) {
            statusHash = 1;
        }

        return this.name.hashCode() * 31+ statusHash;
    }

    public String toString() {
        return "BoxComponentBean(name=" + this.name + ", status=" + this.status + ")";
    }

}
