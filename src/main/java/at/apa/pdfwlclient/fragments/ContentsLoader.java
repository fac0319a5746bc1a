/*
 * Background task that loads the fragment's chapter and article lists through getContentsLists.
 */
package at.apa.pdfwlclient.fragments;

final class ContentsLoader implements Runnable {

	final ContentsFragment fragment;

	ContentsLoader(ContentsFragment cf) {
		fragment = cf;
	}

	@Override
	public final void run() {
		fragment.getContentsLists();
	}
}
