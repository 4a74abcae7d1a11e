/*
 * Gets the repo name and its stage count, which is parsed from the event's tag text.
 */
package tech.belnevex.core.resindex;

import android.app.Activity;

// Told when the worker has indexed the stages of a repo.
public interface ResourceIndexingListener {
    void onResourceIndexed(Activity activity, String repo, int stageCount);
}
