/*
 * A single click handler shared by the viewer dialog's toolbar buttons and its "more" menu
 * buttons. It dispatches by view id to the BaseJpgViewerDialog it was built with. Paired toolbar
 * and more-menu buttons map to the same dialog action. After any click, a more menu that was open
 * before the click is closed.
 */
package at.apa.pdfwlclient.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.wiblatt.R;

final class ControlClickListener implements View.OnClickListener {

    final BaseJpgViewerDialog dialog;

    ControlClickListener(BaseJpgViewerDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onClick(View v) {
        // Captured before the switch on purpose. If the menu was open, it is collapsed after any
        // action. If it was closed, the more button's toggle opens it and nothing undoes that.
        // Reading the flag after the switch would close the menu that the same click just opened.
        boolean collapseMore = dialog.moreVisible;

        switch (v.getId()) {
           
            case R.id.jpg_viewer_dialog_close_button:
                dialog.closeDialog();
                break;

          
          //Document.Content browser button
          case R.id.jpg_viewer_dialog_contents_button:
            {
                FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_PopUpTableOfContentsOpened", (String) null));
                              
            	// The contents fragment lives in the hosting activity, so dialog.context must be a
            	// FragmentActivity. The fragment and its container in the dialog are shown or
            	// hidden together, so their visibility stays in step.
            	FragmentManager manager = ((FragmentActivity) dialog.context).getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment fragment = manager.findFragmentById(R.id.fragment_contents);

                LinearLayout contentsContainer = (LinearLayout) dialog.findViewById(R.id.fragment_contents_container);

                if (fragment.isHidden()) {
                    transaction.show(fragment);
                    contentsContainer.setVisibility(View.VISIBLE);
                } else {
                    transaction.hide(fragment);
                    contentsContainer.setVisibility(View.GONE);
                }

                transaction.commit();
            }
               
            break;

            case R.id.jpg_viewer_dialog_mail:
            case R.id.jpg_viewer_dialog_more_mail:
                dialog.onShare();
                break;

            // A tap on the left button area only shows a toast saying the download is not
            // complete.
            case R.id.ll_jpg_viewer_webview_dialog_buttons_left:
                FileUtils.showToast(dialog.context, dialog.context.getString(R.string.toast_download_not_complete_only_simple_dialog));
                break;

            case R.id.jpg_viewer_dialog_search:
            case R.id.jpg_viewer_dialog_more_search:
                dialog.onSearch();
                break;

            case R.id.jpg_viewer_dialog_bookmarks:
            case R.id.jpg_viewer_dialog_more_bookmarks:
                dialog.onShowBookmarks();
                break;
                
            case R.id.jpg_viewer_dialog_bookmark_button:
            	dialog.onToggleBookmark();
            	break;

            case R.id.jpg_viewer_dialog_more_button:
                // The flag is flipped first, and updateMoreButtons then applies the new state to
                // the views.
                dialog.moreVisible = !dialog.moreVisible;
                dialog.updateMoreButtons();
                break;

            case R.id.jpg_viewer_dialog_text_bigger:
                dialog.onTextBigger();
                break;

            case R.id.jpg_viewer_dialog_text_smaller:
                dialog.onTextSmaller();
                break;

            case R.id.jpg_viewer_dialog_fill_button:
                dialog.toggleFullScreen();
                break;

            case R.id.btn_previous_article:
                dialog.onPreviousArticle();
                break;

            case R.id.btn_next_article:
                dialog.onNextArticle();
                break;
                
            default:
                break;
        }

        if (collapseMore) {
            dialog.moreVisible = false;
            dialog.updateMoreButtons();
        }
    }

}
