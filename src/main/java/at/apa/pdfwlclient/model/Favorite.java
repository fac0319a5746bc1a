/*
 * Keeps a list of bookmarked page groups in step between memory and the database, matching
 * bookmarks by url, which toggleFavorite fills from the page group's name. toggleFavorite flips
 * the group's selected flag and then calls saveFavorite, which adds or removes the bookmark
 * accordingly. refreshFavoriteState recomputes the flag from the list alone.
 */
package at.apa.pdfwlclient.model;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ein Lesezeichen
 *
 */
public final class Favorite
  implements Serializable
{
	private String uniqueId;
	private String issueId;
	private String url;
	private String title;
	private String page;


	public Favorite(String uniqueId, String issueId, String url, String title, String page)
	{
		this.uniqueId = uniqueId;
		this.issueId = issueId;
		this.url = url;
		this.title = title;
		this.page = page;
	}

	/**
	 * Selected ends up true only if some favorite's url equals the group's name; an empty list
	 * leaves it false.
	 */
	public static void refreshFavoriteState(ArrayList<Favorite> favorites, PageGroup mPageGroup)
	{
		String mUrl = mPageGroup.getName();
		mPageGroup.setSelected(false);
		for (Favorite favorite : favorites)
		{
			if (favorite.url.equals(mUrl))
			{
				mPageGroup.setSelected(true);
				break;
			}
			else
			{
				mPageGroup.setSelected(false);
			}
		}
	}

	public static void saveFavorite(ArrayList<Favorite> favorites, Favorite favorite, boolean isAdd)
	{
		if (isAdd)
		{
			favorites.add(favorite);
			DatabaseHelper.insertBookmark(APAWlApp.getDatabase(), favorite);
		}
		else
		{
			// The database delete receives the favorite passed in, not the list entry found below;
			// only the first list entry with the same url is removed.
			ArrayList<Favorite> batchList = new ArrayList();
			batchList.add(favorite);

			Favorite foundFav = null;
			for (Favorite fav : favorites)
			{
				if (fav.url.equals(favorite.url))
				{
					foundFav = fav;
					break;
				}
			}
			if (foundFav != null)
			{
				favorites.remove(foundFav);
			}
			DatabaseHelper.deleteBookmarks(APAWlApp.getDatabase(), batchList);
		}
	}

	public static void toggleFavorite(ArrayList<Favorite> favorites, PageGroup pageGroup)
	{
		if (pageGroup != null)
		{
			// Argument order: issue id, page unique id, group name as url, chapter as title, page
			// number.
			Favorite fav = new Favorite(Long.toString(pageGroup.getPage().getSubIssue().getIssue().getId()),
			  Long.toString(pageGroup.getPage().getUniqueID().longValue()), pageGroup.getName(), pageGroup.getChapter(),
			  pageGroup.getPage().getNumber());

			if (pageGroup.isSelected())
			{
				pageGroup.setSelected(false);
			}
			else
			{
				pageGroup.setSelected(true);
			}
			// The flag is flipped first, so a newly selected group is added and a deselected one
			// is removed.
			Favorite.saveFavorite(favorites, fav, pageGroup.isSelected());
		}
	}

	public final String getIssueId()
	{
		// Returns the first constructor argument, which toggleFavorite fills with the issue id.
		return this.uniqueId;
	}

	public final String getFirstPageId()
	{
		// Returns the second constructor argument, which toggleFavorite fills with the page's
		// unique id.
		return this.issueId;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final String getPage()
	{
		return this.page;
	}
}
