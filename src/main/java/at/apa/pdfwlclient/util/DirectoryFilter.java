/*
 * FileFilter that accepts only directories; purgeDocuments uses it to list the download
 * subdirectories.
 */
package at.apa.pdfwlclient.util;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File pathname) {
    	return pathname.isDirectory();
	}
}
