/*
 * Groups camera sizes by reduced aspect ratio, so looking up a ratio returns all its sizes in
 * order.
 */
package cn.lansatec.libproject.camera;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sizes grouped by aspect ratio. Ratios keep the order in which their first size was added.
 */
public class SizeMap {

    private final Map< AspectRatio, SortedSet< Size > > mRatios = new LinkedHashMap<>();

    public void add(Size size) {
        // The key is the reduced ratio, so 1920x1080 and 1280x720 land in the same 16:9 set.
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet< Size > sizes = mRatios.get(ratio);
        if (sizes == null) {
            // The TreeSet orders sizes by Size's natural order, and a size equal to one already
            // present is not added again.
            sizes = new TreeSet<>();
            mRatios.put(ratio, sizes);
        }
        sizes.add(size);
    }

    /** The sizes of this ratio, smallest first, or null when no size has it. */
    public SortedSet< Size > sizes(AspectRatio ratio) {
        return mRatios.get(ratio);
    }

    public Set< AspectRatio > ratios() {
        // Returns the live key view, so removing a ratio from it also removes that ratio's sizes
        // from the map.
        return mRatios.keySet();
    }
}
