// Stand-in for androidx.viewbinding (the Android build's view-binding runtime, not served here): the one interface
// that generated bindings and the binding delegate library use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
