/*
 * Orders Float values from largest to smallest, for sorting with a raw Comparator.
 */
package at.apa.pdfwlclient.comparators;

import java.util.Comparator;

public final class FloatDescComparator implements Comparator {

    @Override
    public final int compare(final Object a, final Object b) {
        final Float numA = (Float) a;
        final Float numB = (Float) b;

        int returnValue = 0;

        // Compares the unboxed values: 2.5 against 1.0 gives -1, so 2.5 sorts first.
        if (numA.floatValue() == numB.floatValue()) {
            returnValue = 0;
        } else if (numA.floatValue() > numB.floatValue()) {
            returnValue = -1;
        } else {
            returnValue = 1;
        }
        return returnValue;
    }
}
