/*
 * Holds one shared ItemComparator instance, which FileUtils.sortEntries uses to order favorites.
 */
package at.apa.pdfwlclient.util;

import java.util.Comparator;

final class ComparatorHolder {
	static Comparator comparator = new ItemComparator();
}
