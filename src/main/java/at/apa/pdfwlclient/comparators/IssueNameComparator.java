/*
 * Orders page groups by the page number of each group's page. Numbers that parse as integers
 * ascend numerically and come before those that do not, which compare as plain strings.
 */
package at.apa.pdfwlclient.comparators;

import at.apa.pdfwlclient.model.PageGroup;

import java.util.Comparator;

public final class IssueNameComparator implements Comparator {

    @Override
    public final int compare(final Object a, final Object b) {

        PageGroup pageGroupA = (PageGroup) a;
        PageGroup pageGroupB = (PageGroup) b;

        return compareNumbers(pageGroupA, pageGroupB);
    }

    private static int compareNumbers(final PageGroup pageGroupA, final PageGroup pageGroupB) {
        int returnValue = -1;

        String valueA = pageGroupA.getPage().getNumber();
        String valueB = pageGroupB.getPage().getNumber();

        // -1 marks a number that failed to parse, so a page number that parses to -1 takes the
        // non-numeric branches.
        int numA = -1;
        int numB = -1;

        try {
            numA = Integer.valueOf(valueA).intValue();
        } catch (NumberFormatException e) {

        }

        try {
            numB = Integer.valueOf(valueB).intValue();
        } catch (NumberFormatException e) {

        }

        // both are numbers
        if (numA != -1 && numB != -1) {

            // Both parsed, so the order is numeric: "3" sorts before "12", where string order
            // would put "12" first.
            if (numA == numB) {
                returnValue = 0;
            } else if (numA >= numB) {
                returnValue = 1;
            } else {
                returnValue = -1;
            }

        } else if (numA == -1 && numB != -1) {
            returnValue = 1;
        } else if (numA != -1 && numB == -1) {
            returnValue = -1;
        } else {
            // Neither parsed, so case-sensitive String order decides.
            returnValue = valueA.compareTo(valueB);
        }

        return returnValue;
    }

}
