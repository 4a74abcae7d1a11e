/*
 * Holds one optional EventListener. onLifecycleEvent maps its codes to onAppear or onDisappear,
 * and onBackPressed forwards the back key. After release, nothing more reaches the listener. The
 * injected flag only records what the page last reported.
 */
package tech.belnevex.core.page;

/**
 * Turns the screen's lifecycle (0 = resume, 1 = pause) and back key into page events, and keeps
 * whether the page's JS API has been injected.
 */
public class PageController {
    private EventListener eventListener;
    private boolean jsApiInjected;

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void onLifecycleEvent(int event) {
        if (eventListener == null) {
            return;
        }
        // Codes other than 0 and 1 are ignored.
        if (event == 0) {
            eventListener.onAppear();
        } else if (event == 1) {
            eventListener.onDisappear();
        }
    }

    public void onBackPressed() {
        if (eventListener != null) {
            eventListener.onBackEvent();
        }
    }

    public boolean isJsApiInjected() {
        return jsApiInjected;
    }

    public void onJsApiInjected(boolean status) {
        jsApiInjected = status;
    }

    public void release() {
        eventListener = null;
    }
}
