/*
 * repo names what failed to update, and message gives the reason. The activity may be null.
 */
package tech.belnevex.core.interfaces;

import android.app.Activity;

// An app's own screen for a config or stage update that failed.
public interface UpdateErrorListener {
    void onUpdateError(Activity activity, String repo, String message);
}
