/*
 * Comparator for Favorite objects, reached through ComparatorHolder by FileUtils.sortEntries; both
 * ids are stored as strings and parsed to int on every comparison.
 */
package at.apa.pdfwlclient.util;

import at.apa.pdfwlclient.model.Favorite;

import java.util.Comparator;

/**
 * Orders Favorite by numeric issue id descending, then by first page id ascending. For example, (5,2),
 * (7,1), (5,1) sorts to (7,1), (5,1), (5,2). Non-numeric ids throw NumberFormatException.
 */
final class ItemComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {

        Favorite e1 = (Favorite)obj1;
        Favorite e2 = (Favorite)obj2;

        int c = 0;
        // The operands are reversed, so a larger e2 issue id returns 1 and puts e1 later; the page
        // branch flips the signs to sort ascending.
        if (Integer.parseInt(e2.getIssueId()) > Integer.parseInt(e1.getIssueId())) {
            c = 1;
        } else if (Integer.parseInt(e2.getIssueId()) < Integer.parseInt(e1.getIssueId())) {
            c = -1;
        } else if (Integer.parseInt(e2.getIssueId()) == Integer.parseInt(e1.getIssueId())) {
            c = 0;
        }

        if (c == 0) {
            if (Integer.parseInt(e2.getFirstPageId()) > Integer.parseInt(e1.getFirstPageId())) {
                c = -1;
            } else if (Integer.parseInt(e2.getFirstPageId()) < Integer.parseInt(e1.getFirstPageId())) {
                c = 1;
            } else if (Integer.parseInt(e2.getFirstPageId()) == Integer.parseInt(e1.getFirstPageId())) {
                c = 0;
            }
        }

        return c;
    }
}
