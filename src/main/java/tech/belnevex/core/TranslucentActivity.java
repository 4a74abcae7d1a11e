package tech.belnevex.core;

/**
 * The Weex screen in a translucent window (TranslucentTheme in the manifest).
 */
public class TranslucentActivity extends WeexActivity {
}
