/*
 * Applies the loader's result on the handler's thread. It creates the list adapters, attaches them
 * to the fragment's list views and selects the activity's current article without reloading it.
 * Message 0 builds both lists. Message 2 builds only the article list, hides the chapter list and
 * lets the article list fill the fragment.
 */
package at.apa.pdfwlclient.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.adapter.ArticleAdapter;
import at.apa.pdfwlclient.adapter.ContentsAdapter;
import at.apa.pdfwlclient.wiblatt.R;

final class ContentsHandler extends Handler {

	final ContentsFragment fragment;

	ContentsHandler(ContentsFragment cf) {
		fragment = cf;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The active and null checks stop a message that arrives after onDestroy from using the
		// cleared fields.
		if ((msg.what == 0) && fragment.active && (fragment.chapters != null)) {
			fragment.listAdapterChapters = new ContentsAdapter(fragment.getActivity(), R.layout.list_item_contents_main, fragment.chapters);

			fragment.lvChapters.setAdapter(fragment.listAdapterChapters);

			if (fragment.articles != null) {
				fragment.listAdapterArticleNames = new ArticleAdapter(fragment.getActivity(), R.layout.list_item_article, fragment.articles);
				fragment.lvArticleNames.setAdapter(fragment.listAdapterArticleNames);
				fragment.navigateArticles(0, true, null, false);
			}
		}

		// This branch checks only articles, which onDestroy nulls.
		if (msg.what == 2
				&& fragment.articles != null) {
			fragment.listAdapterArticleNames = new ArticleAdapter(fragment.getActivity(), R.layout.list_item_article, fragment.articles);
			fragment.lvArticleNames.setAdapter(fragment.listAdapterArticleNames);
			fragment.navigateArticles(0, true, null, false);
			fragment.lvChapters.setVisibility(View.GONE);

			// let the article list fill the whole fragment
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// With the chapter list gone, weight 1 gives the article list all the space in its
			// LinearLayout parent.
			lp.weight = 1;
			fragment.lvArticleNames.setLayoutParams(lp);
		}

		int what = msg.what;
	}
}
