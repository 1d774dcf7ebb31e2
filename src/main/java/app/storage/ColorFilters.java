/*
 * Builds two shared colour filters once, in the static initialiser, so callers reuse the same
 * instances instead of creating new ones.
 */
package app.storage;

import android.graphics.ColorMatrixColorFilter;

import app.compat.ResourceCompat;

// Shared colour-matrix filters built with ResourceCompat.saturationFilter.
public abstract class ColorFilters {

    public static final ColorMatrixColorFilter darkFilter;
    public static final ColorMatrixColorFilter lightFilter;

    static
    {
        darkFilter = ResourceCompat.saturationFilter(0.5f, 0.3f);
        lightFilter = ResourceCompat.saturationFilter(1.0f, 0.5f);
    }
}
