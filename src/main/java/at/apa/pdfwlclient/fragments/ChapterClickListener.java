/*
 * Handles a tap in the chapter list by scrolling the article list to the first article in the
 * tapped chapter and highlighting that article and the tapped chapter.
 */
package at.apa.pdfwlclient.fragments;

import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.model.Issue;
import at.apa.pdfwlclient.model.PageGroup;

final class ChapterClickListener implements AdapterView.OnItemClickListener {

	final ContentsFragment fragment;

	ChapterClickListener(ContentsFragment cf) {
		fragment = cf;
	}

	@Override
	public final void onItemClick(AdapterView<?> a, View v, int position, long id) {
		for (PageGroup article : fragment.articles) {
			// The match is by text: the chapter name of the article's page against the chapter's
			// title. With no match, only the chapter highlight changes.
			if (article.getPage().getChapter().equals(((Issue) fragment.listAdapterChapters.getItem(position)).getTitle())) {
				int posCh = fragment.listAdapterArticleNames.getPosition(article);
				fragment.listAdapterArticleNames.setSelectedPosition(posCh);
				fragment.listAdapterArticleNames.notifyDataSetChanged();
				fragment.lvArticleNames.setSelection(posCh);

				break;
			}
		}
		fragment.listAdapterChapters.setSelectedPosition(position);
		fragment.listAdapterChapters.notifyDataSetChanged();
	}
}
