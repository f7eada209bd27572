/*
 * Represents the states of an app list: a shared Loading instance, a shared Empty instance, or
 * Loaded with the list of apps. Loaded compares and hashes by its list, so two states holding
 * equal lists count as equal.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class AppListState {
    public AppListState() {
    }

    public AppListState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Loading extends AppListState {

        public static final Loading LOADING = new Loading();

        public Loading() {
        }
    }

    public static final class Empty extends AppListState {
        public static final Empty EMPTY = new Empty();

        public Empty() {
        }
    }

    public static final class Loaded extends AppListState {

        /**
         * The caller's list is kept by reference, so later changes made through that list show up
         * in this state.
         */
        public final List<BoxAppBean> list;

        public Loaded(List<BoxAppBean> list) {
            Intrinsics.checkNotNullParameter(list, "list");
            this.list = list;
        }

        public final List<BoxAppBean> getList() {
            return this.list;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Loaded)) {
                return false;
            } else {
                Loaded that = (Loaded) other;
                // Relies on List.equals, which compares the items one by one in order using
                // BoxAppBean.equals.
                return Intrinsics.areEqual(this.list, that.list) ? true : false;
            }
        }

        public int hashCode() {
            return this.list.hashCode();
        }

        public String toString() {
            return "Success(list=" + this.list + ")";
        }

    }
}
