/*
 * Dialog button listener that opens SettingsActivity whichever button was pressed, since the which
 * argument is not read; the intent is built on the activity's base context.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;
import android.content.Intent;

import at.apa.pdfwlclient.SettingsActivity;

final class SettingsClickListener implements DialogInterface.OnClickListener {

    final ShelfActivity activity;

    SettingsClickListener(ShelfActivity activity) {
        this.activity =activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // start user preferences
        Intent intent = new Intent(activity.getBaseContext(),
                SettingsActivity.class);
        activity.startActivity(intent);
    }
}
