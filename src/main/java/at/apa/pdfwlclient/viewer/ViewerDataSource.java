/*
 * Tracks the pages a viewer shows and works out the pages around them. The issue in dataSource is
 * a list of sections, each a list of pages. updatePages and setSelectedSinglePage locate a page as
 * a section index plus an index inside that section. They then fill leftPage, rightPage and the
 * two-slot previousPages and nextPages arrays that the getters return. It also keeps a page
 * counter, an accumulated page count and an orientation-based layout type; dataSource must be
 * assigned before either locating method runs, since both read its sections.
 */
package at.apa.pdfwlclient.viewer;

import android.content.res.Configuration;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.ViewerType;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.views.PageLayout;

import java.util.Iterator;

public final class ViewerDataSource {
    /**
     * Set by computePageType or setPageType, and null until one of them runs.
     */
    private PageLayout pageType;
    /**
     * Starts at 0 and changes through addPageCount or direct package access.
     */
    int pageCount;
    private Page leftPage;
    private Page rightPage;

    /**
     * Slot 0 holds the earlier page and slot 1 the later one, and a slot stays null when no page
     * was found. Both arrays are replaced on every updatePages or setSelectedSinglePage call and
     * are null before the first call.
     */
    private Page[] previousPages;
    private Page[] nextPages;

    public Issue2 dataSource;

    private final String TAG = "ViewerDataSource";

    /**
     * Counter for the viewer position. No method here bounds it, so it can go below 0 or past the
     * page count.
     */
    int pageIndex = 0;

    /**
     * Constructor for ViewerDataSource
     */
    public ViewerDataSource() {
    }

    /**
     * Compute the page type.
     * 
     * @param index
     *        Index of page.
     */
    public void computePageType(final int index) {
        // Landscape shows two pages regardless of index. In portrait, index 0 gives RIGHT_PAGE, 1
        // gives LEFT_PAGE and 2 gives RIGHT_PAGE again.
        if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            pageType = PageLayout.DOUBLE_PAGE;
        } else {

            if (index % 2 == 0) {
                pageType = PageLayout.RIGHT_PAGE;
            } else {
                pageType = PageLayout.LEFT_PAGE;
            }
        }
    }

    /**
     * Get the page count.
     * 
     * @return Page count.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Add to the page count.
     * 
     * @param pageCount
     *        Page count.
     */
    public void addPageCount(final int pageCount) {
        // Adds to the current count rather than replacing it, so a negative value lowers it.
        this.pageCount += pageCount;
    }

    /**
     * Compute the index of the next page.
     */
    public int nextPageIndex() {
        // Logs the index before the change, so moving from 4 logs 4 and returns 5.
        Log.i(TAG, "Page Index: " + pageIndex);
        pageIndex++;

        return pageIndex;
    }

    /**
     * Compute the index of the previous page.
     */
    public int previousPageIndex() {
        // Likewise logs the old index; from 0 it returns -1.
        Log.i(TAG, "Page Index: " + pageIndex);
        pageIndex--;

        return pageIndex;
    }

    /**
     * Get the index of the page.
     * 
     * @return Index of the page.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Set the index of the page.
     * 
     * @param pageIndex
     *        Index of the page.
     */
    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Get the left page.
     * 
     * @return Left page.
     */
    public Page getLeftPage() {
        return leftPage;
    }

    /**
     * Get the right page.
     * 
     * @return Right page.
     */
    public Page getRightPage() {
        return rightPage;
    }

    /**
     * Get the current left page.
     * 
     * @return Current left page.
     */
    public Page getCurrentLeftPage() {
        // Reads the same field as getLeftPage.
        return leftPage;
    }

    /**
     * Show pages.
     * 
     * @param left
     *        Left page.
     * @param right
     *        Right page.
     * @param pageIndex
     *        Page index.
     */
    public void showPages(final Page left, final Page right, final int pageIndex) {
        // Runs updatePages in single-page mode, with doublePage false.
        updatePages(left, right, false);
    }

    /**
     * Update the pages.
     * 
     * 
     * @param left
     *        Left page.
     * @param right
     *        Right page.
     * @param doublePage
     *        Is page double.
     */
    public void updatePages(final Page left, final Page right, final boolean doublePage) {
        // The arguments are stored first, so they are what the getters return when the method
        // returns early or when no neighbor rule below overrides them.
        this.leftPage = left;
        this.rightPage = right;

        // Fresh arrays on each call, so slots from an earlier call never linger.
        previousPages = new Page[2];
        nextPages = new Page[2];

        Page page = null;

        // The left page is the reference, and the right page is used only when left is null. With
        // both null, the method returns with empty arrays and both pages null.
        if (left != null) {
            // use left page if it is available
            page = left;
        } else if (right != null) {
            page = right;
        } else {
            // neither left nor right page available
            return;
        }

        int pageIndex = 0;
        // index of the sub issue that contains the page
        int sectionIndex = 0;
        SubIssue subsection;
        SubIssue nextSection;
        SubIssue previousSection;

        boolean isMatch = false;

        // sub issue of the current page
        subsection = page.getSubIssue();

        // pageIndex ends as the page's index inside its section, and sectionIndex as that
        // section's index. With sections of 4 and 6 pages, the third page of the second section
        // gives 2 and 1. With no match, sectionIndex ends at the section count.
        for (Iterator iterator = dataSource.getSections().iterator(); iterator.hasNext();) {
            pageIndex = 0;

            SubIssue section = (SubIssue) iterator.next();

            for (Iterator pageIterator = section.getAttachments().iterator(); pageIterator.hasNext();) {
                Page subsectionPage = (Page) pageIterator.next();

                // A page matches only when its number and page XML file agree and the reference
                // page's own sub-issue is the section being scanned, so only that section can
                // match.
                if (subsectionPage.getNumber().equals(page.getNumber())
                        && page.getSubIssue().equals(section)
                        && subsectionPage.getPageXmlFile().equals(page.getPageXmlFile())) {
                    isMatch = true;
                    break;
                }

                pageIndex++;
            }

            if (isMatch) {
                break;
            }
            sectionIndex++;
        }

        // nextSection is null in the last section and previousSection is null in the first. After
        // a failed search, this leaves nextSection null and previousSection the last section.
        if (sectionIndex + 1 <= dataSource.getSections().size() - 1) {
            nextSection = (SubIssue) dataSource.getSections().get(sectionIndex + 1);
        } else {
            nextSection = null;
        }

        if (sectionIndex - 1 >= 0) {
            previousSection = (SubIssue) dataSource.getSections().get(sectionIndex - 1);
        } else {
            previousSection = null;
        }

        // subsection is taken from the reference page, not from the search. When it is null, only
        // the argument pages remain set.
        if (subsection != null) {

            // An odd index pairs with the page after it: index 3 of a 6-page section sets
            // rightPage to index 4. Index 5, the last, takes the next section's first page, and
            // with no next section rightPage keeps its argument.
            if (pageIndex > 0 && pageIndex % 2 > 0) {
                // odd index: take the following page as right page
                if (pageIndex + 1 <= subsection.getAttachments().size() - 1) {
                    rightPage = (Page) subsection.getAttachments().get(pageIndex + 1);
                } else {
                    if (nextSection != null) {
                        rightPage = (Page) nextSection.getAttachments().get(0);
                    }
                }
            }

            // An even nonzero index within bounds replaces leftPage with the page before it, so
            // index 4 gives index 3.
            if (pageIndex > 0 && pageIndex % 2 == 0) {

                if (pageIndex <= subsection.getAttachments().size() - 1) {
                    // If page index is zero take previous page.
                    if (pageIndex == 0) {
                        leftPage = (Page) previousSection.getAttachments().get(
                                previousSection.getAttachments().size() - 1);
                    } else {
                        leftPage = (Page) subsection.getAttachments().get(pageIndex - 1);
                    }
                }
            }

            // In double-page mode an even index, including 0, pairs with the page before it, and
            // index 0 takes the previous section's last page. This step needs previousSection to
            // exist, even for nonzero indexes.
            if (pageIndex % 2 == 0 && doublePage) {
                if (previousSection != null) {
                    if (pageIndex == 0) {
                        leftPage = (Page) previousSection.getAttachments().get(
                                previousSection.getAttachments().size() - 1);
                    } else {
                        leftPage = (Page) subsection.getAttachments().get(pageIndex - 1);
                    }
                }
            }

            // Past index 2, the previous pages stay in this section. Double-page index 6 gives
            // indexes 3 and 4. Otherwise index 3 gives 1 and 2, and slot 0 stays null when it
            // would be index 0.
            if (pageIndex > 2) {
                if (doublePage && (pageIndex - 3 > 0)) {
                    previousPages[0] = (Page) subsection.getAttachments().get(pageIndex - 3);
                    previousPages[1] = (Page) subsection.getAttachments().get(pageIndex - 2);
                } else {
                    previousPages[1] = (Page) subsection.getAttachments().get(pageIndex - 1);
                    if (pageIndex - 2 > 0) {
                        previousPages[0] = (Page) subsection.getAttachments().get(pageIndex - 2);
                    }
                }
            } else if (sectionIndex > 0) {
                if (previousSection != null) {
                    // Index 1, or 2 in double-page mode, pairs the previous section's last page
                    // with this section's first. Index 0, or 2 in single mode, takes the previous
                    // section's last two pages, which needs at least two pages there.
                    if ((pageIndex == 1) || (pageIndex == 2 && doublePage)) {
                        previousPages[0] = (Page) previousSection.getAttachments()
                                .get(previousSection.getAttachments().size() - 1);
                        previousPages[1] = (Page) subsection.getAttachments().get(0);
                    } else {
                        previousPages[1] = (Page) previousSection.getAttachments().get(
                                previousSection.getAttachments().size() - 1);
                        previousPages[0] = (Page) previousSection.getAttachments().get(
                                previousSection.getAttachments().size() - 2);
                    }
                }
            } else if (pageIndex > 0) {
                // In the first section, index 1 gives only slot 1 = index 0, and index 2 gives
                // slot 1 = index 1 with slot 0 null.
                if (doublePage && (pageIndex - 3 > 0)) {
                    previousPages[0] = (Page) subsection.getAttachments().get(pageIndex - 3);
                    previousPages[1] = (Page) subsection.getAttachments().get(pageIndex - 2);
                } else {
                    previousPages[1] = (Page) subsection.getAttachments().get(pageIndex - 1);
                    if (pageIndex - 2 > 0) {
                        previousPages[0] = (Page) subsection.getAttachments().get(pageIndex - 2);
                    }
                }
            }

            // Next pages are skipped once pageIndex, an index inside the section, reaches the
            // issue's page count minus one.
            if (pageIndex < dataSource.getPageCount() - 1) {
                // Near the section end (index + 2 at least size - 1) and with a later section
                // present, the next pair crosses into that section.
                if ((pageIndex + 2 >= subsection.getAttachments().size() - 1)
                        && sectionIndex < dataSource.getSections().size() - 1) {
                    if (nextSection != null) {
                        // Index 0 or double mode, in a 6-page section: index 4 gives index 5 and
                        // the next section's first page, while index 3 gives the next section's
                        // first two pages.
                        if (pageIndex == 0 || doublePage) {
                            if (pageIndex == subsection.getAttachments().size() - 2) {
                                nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 1);
                                nextPages[1] = (Page) nextSection.getAttachments().get(0);
                            } else {
                                nextPages[0] = (Page) nextSection.getAttachments().get(0);
                                nextPages[1] = (Page) nextSection.getAttachments().get(1);
                            }
                        } else {
                            // Single mode skips a page: index 3 of 6 gives index 5 and the next
                            // section's first page. Index 4 gives the next section's pages 1 and
                            // 2, which needs three pages there.
                            if (pageIndex == subsection.getAttachments().size() - 3) {
                                nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 2);
                                nextPages[1] = (Page) nextSection.getAttachments().get(0);
                            } else {
                                nextPages[0] = (Page) nextSection.getAttachments().get(1);
                                nextPages[1] = (Page) nextSection.getAttachments().get(2);
                            }
                        }
                    }
                } else {

                    // Single mode from a nonzero index: index 3 of a 10-page section gives indexes
                    // 5 and 6. Each slot is filled only when that page exists.
                    if (pageIndex != 0 && !doublePage) {

                        if (pageIndex + 2 <= subsection.getAttachments().size() - 1) {
                            nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 2);
                        }
                        if (pageIndex + 3 <= subsection.getAttachments().size() - 1) {
                            nextPages[1] = (Page) subsection.getAttachments().get(pageIndex + 3);
                        }
                    } else {
                        // Index 0 or double mode takes the two pages right after, so index 0 gives
                        // 1 and 2. Near the end of the last section, slots past the final page
                        // stay null.
                        if (pageIndex < subsection.getAttachments().size() - 3) {
                            nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 1);
                            nextPages[1] = (Page) subsection.getAttachments().get(pageIndex + 2);
                        } else {

                            if (pageIndex + 1 <= subsection.getAttachments().size() - 1) {
                                nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 1);
                            }
                            if (pageIndex + 2 <= subsection.getAttachments().size() - 1) {
                                nextPages[1] = (Page) subsection.getAttachments().get(pageIndex + 2);
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Compute the neighbor pages of the selected page.
     * 
     * @param selected
     *        Selected page.
     * @param pageOffset
     *        Page offset.
     */
    public void setSelectedSinglePage(final Page selected, final int pageOffset) {
        previousPages = new Page[2];
        nextPages = new Page[2];

        // Only the smartphone viewer gets neighbors. Other viewers leave both arrays empty and
        // leftPage unchanged.
        if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {

            // current page
            leftPage = selected;

            // Subsection
            SubIssue subsection = selected.getSubIssue();

            // page index within the sub issue and index of the sub issue
            int pageIndex = 0;
            int sectionIndex = 0;
            boolean isMatch = false;

            for (Iterator iterator = dataSource.getSections().iterator(); iterator.hasNext();) {
                pageIndex = 0;

                SubIssue section = (SubIssue) iterator.next();

                // find the selected page within the sub issue
                for (Iterator pageIterator = section.getAttachments().iterator(); pageIterator.hasNext();) {
                    Page subsectionPage = (Page) pageIterator.next();

                    // Unlike updatePages, the match here is by unique ID alone.
                    if (subsectionPage.getUniqueID() == selected.getUniqueID()) {
                        isMatch = true;
                        break;
                    }

                    pageIndex++;
                }

                if (isMatch) {
                    break;
                }
                sectionIndex++;
            }

            // diagnostic messages, built but not logged
            String message = "####### setSelectedSinglePage: pageNumberTotal: " + pageIndex;
            String message2 = "####### setSelectedSinglePage: subIssueIndex: " + sectionIndex;
            String message3 = "####### setSelectedSinglePage: pageIndex: " + pageOffset;
            // Requires the selected page to have a sub-issue, because these strings dereference it
            // before the null check below.
            String message4 = "####### setSelectedSinglePage: selectedSubIssue.getPages().size(): "
                    + subsection.getAttachments().size();
            String message5 = "####### setSelectedSinglePage: page-Number: " + selected.getNumber();
            String message6 = "####### setSelectedSinglePage: ID: " + selected.getUniqueID();
            String message7 = "####### setSelectedSinglePage: Owner: " + selected.getSubIssue().getTimestamp();
            String message8 = "####### setSelectedSinglePage: issue.getNumberofPages(): "
                    + dataSource.getPageCount();

            if (subsection != null) {
                // Take sections of 4 and 6 pages, with the second page of the second section
                // selected at pageOffset 5. Then pageIndex is 1 and sectionIndex is 1, so the
                // previous page is that section's index 0 and the next page its index 2.
                if (pageOffset > 0) {
                    if (sectionIndex > 0) {
                        if (pageIndex == 0) {

                            SubIssue prevSubIssue = (SubIssue) dataSource.getSections().get(sectionIndex - 1);
                            if (prevSubIssue != null) {
                                // Single view gives both slots the same page. Here it is the
                                // previous section's last page, when the selection opens its own
                                // section.
                                previousPages[1] = (Page) prevSubIssue.getAttachments().get(
                                        prevSubIssue.getAttachments().size() - 1);
                                previousPages[0] = previousPages[1];
                            }
                        } else {
                            previousPages[1] = (Page) subsection.getAttachments().get(pageIndex - 1);
                            previousPages[0] = previousPages[1];
                        }
                    } else {
                        // pageOffset itself indexes the first section, so offset 2 gives index 1.
                        previousPages[1] = (Page) subsection.getAttachments().get(pageOffset - 1);
                        previousPages[0] = previousPages[1];
                    }

                    String message9 = "####### setSelectedSinglePage: previousPage: "
                            + previousPages[0].getUniqueID();
                }
                // Only offsets below the issue's page count minus one get a next page.
                if (pageOffset < dataSource.getPageCount() - 1) {
                    // When the offset reaches the section's last index, the next page comes from
                    // pageIndex. It is the next section's first page if the selection ends its
                    // section, else index pageIndex + 1. Smaller offsets use pageOffset + 1
                    // directly.
                    if ((pageOffset >= subsection.getAttachments().size() - 1)) {
                        if (pageIndex == subsection.getAttachments().size() - 1) {
                            if (sectionIndex + 1 < dataSource.getSections().size()) {
                                SubIssue nextSubIssue = (SubIssue) dataSource.getSections().get(sectionIndex + 1);
                                if (nextSubIssue != null) {
                                    nextPages[0] = (Page) nextSubIssue.getAttachments().get(0);
                                    nextPages[1] = nextPages[0];
                                }
                            } else {
                                nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 1);
                                nextPages[1] = nextPages[0];
                            }
                        } else {
                            nextPages[0] = (Page) subsection.getAttachments().get(pageIndex + 1);
                            nextPages[1] = nextPages[0];
                        }

                    } else {
                        nextPages[0] = (Page) subsection.getAttachments().get(pageOffset + 1);
                        nextPages[1] = nextPages[0];
                    }

                    if (nextPages[0] != null) {
                        String message9 = "####### setSelectedSinglePage: nextPage: " + nextPages[0].getUniqueID();
                    }
                }
            }
        }

    }

    /**
     * Get the next pages.
     * 
     * @return Next pages.
     */
    public Page[] getNextPages() {
        // Returns the stored array itself, so callers share its slots until the next recompute
        // replaces it.
        return nextPages;
    }

    /**
     * Get the previous pages.
     * 
     * @return Previous pages.
     */
    public Page[] getPreviousPages() {
        return previousPages;
    }

    /**
     * Set the page type.
     * 
     * @param type
     *        Page type.
     */
    public void setPageType(final PageLayout type) {
        pageType = type;
    }

    /**
     * get the page type.
     * 
     * @return Page type.
     */
    public PageLayout getPageType() {
        return pageType;
    }

}
