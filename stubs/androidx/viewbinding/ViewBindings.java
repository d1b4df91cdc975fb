// Stand-in for androidx.viewbinding.ViewBindings, which the app's view binding classes call. The
// view binding runtime is not served as a Maven artifact, so it is written here from its callers.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up views below a binding's root view.
 */
public class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Returns the first view with the id found below one of the root's direct children (the child
     * itself included), or null when the root is not a ViewGroup or no such view is found. The
     * root itself is not matched.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootGroup = (ViewGroup) rootView;
        for (int i = 0; i < rootGroup.getChildCount(); i++) {
            T view = rootGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
