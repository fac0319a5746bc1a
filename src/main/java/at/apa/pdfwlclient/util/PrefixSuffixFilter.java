/*
 * FilenameFilter that accepts names with both the given prefix and the given suffix;
 * purgeDocuments passes "page" and "xml".
 */
package at.apa.pdfwlclient.util;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixSuffixFilter implements FilenameFilter {
    private String prefix = null;
    private String suffix = null;
	public PrefixSuffixFilter(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

    @Override
    public final boolean accept(File dir, String name) {
    	// Case-sensitive; because the suffix has no dot, "page1.xml" and "pagexml" both pass.
    	return name.startsWith(prefix) && name.endsWith(suffix);
	}
}
