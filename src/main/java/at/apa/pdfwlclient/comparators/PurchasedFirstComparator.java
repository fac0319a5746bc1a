/*
 * Compares page regions only by their highlighted flag, so regions with the same flag compare
 * equal.
 */
package at.apa.pdfwlclient.comparators;

import at.apa.pdfwlclient.model.PageRegion;

import java.util.Comparator;

/**
 * Sorts by highlight: highlighted regions are placed after the others.
 */
public final class PurchasedFirstComparator implements Comparator {

    @Override
    public final int compare(final Object a, final Object b) {
        final PageRegion regionA = (PageRegion) a;
        final PageRegion regionb = (PageRegion) b;

        int returnValue = 0;

        // isHighlighted returns a Boolean that is unboxed here, so it must not be null for either
        // region. A highlighted A against a plain B gives 1.
        if (regionA.isHighlighted().booleanValue() && !regionb.isHighlighted().booleanValue()) {
            returnValue = 1;
        } else if (!regionA.isHighlighted().booleanValue() && regionb.isHighlighted().booleanValue()) {
            returnValue = -1;
        } else {
            returnValue = 0;
        }

        return returnValue;
    }
}
