/*
 * Both reload names forward to each other by default, so an implementation overrides one of them
 * and callers may use either name.
 */
package tech.belnevex.core.interfaces;

/**
 * What a page's JS API may ask of its screen. The web screen names the reload reloadPage(), the
 * Weex screen reload(): each name runs the one its screen overrides.
 */
public interface JsApiCallback {
    /** The page reports whether the JS API was injected (web pages only). */
    default void onJsApiInjected(boolean status) {
    }

    default void reloadPage() {
        reload();
    }

    default void reload() {
        reloadPage();
    }
}
