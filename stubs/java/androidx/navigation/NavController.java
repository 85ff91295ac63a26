// Replaces androidx.navigation.NavController: shows the fragment destinations of a navigation graph in a container, with a back stack
package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class NavController {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final SparseArray<String> mDestinations = new SparseArray<>();
    private boolean mHasDestination;

    /** Destinations are fragments of the manager, shown in the container with this id. */
    public NavController(Context context, FragmentManager fragmentManager, int containerId) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    /** Reads a graph (<navigation app:startDestination=".."> holding <fragment android:id android:name>) and shows its start. */
    public void setGraph(int graphResId) {
        int start = 0;
        try (XmlResourceParser parser = mContext.getResources().getXml(graphResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("navigation".equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // A nested <navigation> tag replaces the start here; the library keeps the
                        // root graph's start.
                        if ("startDestination".equals(parser.getAttributeName(i))) start = parser.getAttributeResourceValue(i, 0);
                    }
                } else {
                    int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
                    String name = parser.getAttributeValue(ANDROID_NS, "name");
                    if (id != 0 && name != null) mDestinations.put(id, name);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException("Cannot read navigation graph " + graphResId, e);
        }
        navigate(start, null);
    }

    public void navigate(int resId) {
        navigate(resId, null);
    }

    /** The destination's fragment, made with these arguments, replaces the current one, which goes on the back stack. */
    public void navigate(int resId, Bundle args) {
        // Action ids are not read here, though the library's navigate takes them as well as
        // destination ids.
        FragmentTransaction transaction = mFragmentManager.beginTransaction()
                .replace(mContainerId, Fragment.instantiate(mContext, mDestinations.get(resId), args));
        if (mHasDestination) transaction.addToBackStack(null);
        mHasDestination = true;
        transaction.commit();
    }

    /** Goes back to the previous destination; false when the start destination is showing. */
    public boolean popBackStack() {
        if (mFragmentManager.getBackStackEntryCount() == 0) return false;
        mFragmentManager.popBackStack();
        return true;
    }

    public boolean navigateUp() {
        return popBackStack();
    }
}
