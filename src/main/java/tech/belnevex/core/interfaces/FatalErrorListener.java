/*
 * Receives the stage name and the error text. The activity may be null when no screen is current.
 */
package tech.belnevex.core.interfaces;

import android.app.Activity;

// An app's own screen for a stage that cannot be opened.
public interface FatalErrorListener {
    void onFatalError(Activity activity, String stage, String message);
}
