/*
 * Handles a tap in the article list: it selects the tapped row, has the contents fragment open
 * that article, and then hides the contents fragment and its container.
 */
package at.apa.pdfwlclient.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.wiblatt.R;

final class ArticleClickListener implements AdapterView.OnItemClickListener {

	final ContentsFragment fragment;

	ArticleClickListener(ContentsFragment cf) {
		fragment = cf;
	}

	@Override
	public final void onItemClick(AdapterView<?> a, View v, int position, long id) {
		fragment.listAdapterArticleNames.setSelectedPosition(position);
		// Direction 0 with chapterByPopOver false makes navigateArticles start from the row just
		// selected, so the tapped article is loaded. The final true records a Flurry event.
		fragment.navigateArticles(0, false, null, true);

		// hide the contents fragment after an article was chosen
	    FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.hide(fm.findFragmentById(R.id.fragment_contents));
	    
	    // The container is looked up in the owning dialog and may be absent, so it is only
	    // collapsed when it is found.
	    LinearLayout contentsFragContainer = (LinearLayout) fragment.ownerContext.findViewById(R.id.fragment_contents_container);
	    if (contentsFragContainer != null)
	    	contentsFragContainer.setVisibility(View.GONE);
	    
	    ft.commit();
	}
}
