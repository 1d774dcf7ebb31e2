package com.google.android.gms.internal.drive;

import com.calnozo.dodo.R;

/**
 * Values of the int-coded time limits and information pages.
 */
public final class a_2 {

    private a_2() {}

    /**
     * The time limit in milliseconds: short, average, long, or 0 for none.
     */
    public static int a(int timeLimit) {
        return new int[] {30000, 60000, 120000, 0}[timeLimit - 1];
    }

    /**
     * The asset name of an information page.
     */
    public static String pageAssetName(int page) {
        return new String[] {"rules", "tips", "scoring", "about"}[page - 1];
    }

    /**
     * The id of an information page's tab.
     */
    public static int pageTabId(int page) {
        return new int[] {R.id.inftb1, R.id.inftb2, R.id.inftb3, R.id.inftb4}[page - 1];
    }
}
