/*
 * Sorts pages by scaled width, widest first, so a page of scaled width 800 comes before one of
 * 600.
 */
package at.apa.pdfwlclient.comparators;

import at.apa.pdfwlclient.model.Page;

import java.util.Comparator;

public final class PageOrderComparator implements Comparator {

    @Override
    public final int compare(final Object a, final Object b) {
        final Page pageA = (Page) a;
        final Page pageB = (Page) b;

        int returnValue = 0;

        // Equal widths give 0, which leaves such pages in their existing order under a stable
        // sort.
        if (pageA.getScaledWidth() == pageB.getScaledWidth()) {
            returnValue = 0;
        } else if (pageA.getScaledWidth() > pageB.getScaledWidth()) {
            returnValue = -1;
        } else {
            returnValue = 1;
        }
        return returnValue;
    }
}
