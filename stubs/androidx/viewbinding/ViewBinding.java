// Stand-in for androidx.viewbinding (an AAR on Google's repository, not on Maven Central): the members the bindings use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
