/*
 * Calls arrive only while PageController still holds this listener, and never after its release.
 */
package tech.belnevex.core.page;

/**
 * Receives the page events PageController derives from the screen's lifecycle and back key.
 */
public interface EventListener {
    void onAppear();

    void onDisappear();

    void onBackEvent();
}
