package tech.belnevex.core.glide;

/**
 * A screen showing a placeholder image until its page has loaded.
 */
public interface ImageLoadCallback {
    /** The tag by which the screen finds its placeholder view to remove it. */
    void setPlaceholderTag(Object tag);
}
