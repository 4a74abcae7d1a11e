/*
 * Called with the current activity, which may be null, and the offered version.
 */
package tech.belnevex.core.gray;

import android.app.Activity;

// An app's own screen for a gray release handed to this user.
public interface GrayUIListener {
    void onGray(Activity activity, String version);
}
