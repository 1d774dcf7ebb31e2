package app.settings.ui;

import app.option.Option;

// Pairs a selectable value with the ID of the view it shows.
public final class OptionEntry {

    public final int value;              // Value to match, e.g. a radio button ID.
    public final int contentId;         // ID of the view shown when this entry is selected.
    public Option[] childSettings;

    public OptionEntry(int value, int contentId) {
        super();
        this.value = value;
        this.contentId = contentId;
        childSettings = null;
    }

    /**
     * A linear search that returns the first entry with a matching value. It returns -1 when
     * nothing matches or the array is empty, and callers treat -1 as no tab.
     */
    public static int indexOfValue(OptionEntry[] entries, int value) {
        int i = 0;
        final int count = entries.length;
        int result = -1;
        while (i < count) {
            if (entries[i].value == value) {
                result = i;
                break;
            }
            i++;
        }
        return result;
    }
}
