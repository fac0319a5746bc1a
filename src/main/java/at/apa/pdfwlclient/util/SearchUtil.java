package at.apa.pdfwlclient.util;

import android.content.Context;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Download;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class SearchUtil {

  private final static String TAG = SearchUtil.class.getName();


  /**
   * The limit is checked only after a whole issue has been searched, so the last issue's hits are
   * all added and found can end up above max_search_results.
   */
  public static void searchDocuments(Context context, Vector issues, String needle, ArrayList found) {
    for (Issue2 issue : (Vector<Issue2>) issues) {
      searchDocument(issue, needle, found);
      if (found.size() >= context.getResources().getInteger(R.integer.max_search_results))
        break;
    }
  } // end searchDocuments()


  /**
   * Adds one Download for each section whose page XML contains needle, ignoring case. Each entry
   * holds the hit count and a snippet around the first hit. Unreadable files are logged and
   * skipped.
   */
  public static void searchDocument(Issue2 issue, String needle, ArrayList found) {
    ArrayList<PageGroup> sections = issue.getUniqueSections();
    int foundCount;
    String searchable;
    String issueFolder = APAWlApp.getIssueDirectory(issue).toString();

    for (PageGroup s : sections) {
      String page = issueFolder + File.separator + s.getTextFile();
      try {
        searchable = FileUtils.readFileText(page);
      } catch (IOException e) {
        Log.e(TAG, "IO Exception reading File: " + page);
        searchable = null;
      }
      if (searchable != null) {
        int contextSize = 90;
        // Both the text and the term are uppercased, so the match ignores case. Each character is
        // uppercased on its own, so an index in upperSearchable is the same place in searchable.
        String upperSearchable = toUpperCaseByChar(searchable);
        String term = toUpperCaseByChar(needle);
        int index = upperSearchable.indexOf(term);
        if (index != -1) {
          String issueId = String.valueOf(issue.getId());
          int start;
          int end;
          String foundTerm;
          // snippet of up to contextSize characters on each side of the first hit
          start = index - contextSize < 0 ? 0 : index - contextSize;
          // Example: a hit at index 50 in 1000 characters gives start 0 and end 140, so the
          // snippet has no leading "... " but does get a trailing " ...".
          end = index + contextSize >= searchable.length() ? searchable.length() - 1 : index + contextSize;
          foundTerm = start == 0 ? "" : "... ";
          foundTerm += searchable.substring(start, end);
          if (end < searchable.length() - 1) foundTerm += " ...";
          foundCount = 1;
          // Each search restarts one character past the previous hit, so overlapping matches
          // count: "AA" in "AAA" counts 2.
          while (index != -1 && index <= searchable.length() - 1) {
            ++index;
            index = upperSearchable.indexOf(term, index);
            if (index != -1) ++foundCount;
          }
          // Line separators are removed so the snippet shows as a single line.
          foundTerm = foundTerm.replaceAll(System.getProperty("line.separator"), "");
          found.add(new Download(issueId, foundCount, foundTerm, s, needle));
        }
      }
    }
  } // end searchDocument()


  /**
   * Uppercases each character on its own, so the result is as long as text ("ß" stays "ß"
   * where String.toUpperCase makes it "SS").
   */
  public static String toUpperCaseByChar(String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) chars[i] = Character.toUpperCase(chars[i]);
    return new String(chars);
  }
}
