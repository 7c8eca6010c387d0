/*
 * Gives subclass activities shared behaviour: the toolbar home button acts as Back, and there is
 * an error dialog helper. The dialog last shown is kept in a field so onDestroy can dismiss it.
 */
package io.zalvilix.pro.swarchakra.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.util.LogUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private static String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * Only the most recent dialog is tracked; showing a second one overwrites this reference, so
     * onDestroy dismisses just that last one.
     */
    private AlertDialog diag = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Sends the action bar home/up tap through onBackPressed, so it acts like the Back
            // key, and reports the event as handled.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    public  void showErrorDialog(final Activity activity, final int msgId) {



        // Looks up the string resource on the given activity and passes the text to the String
        // overload.
        final String msg = activity.getString(msgId);
        showErrorDialog(activity, msg);
    }

    public void showErrorDialog(final Activity activity, String msg)
    {
        AlertDialog.Builder selectionDialogbuilder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.tippiepro_error))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.tippiepro_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });


        diag = selectionDialogbuilder.create();
        diag.show();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog window from outliving the destroyed activity; diag is
        // null if no dialog was ever shown.
        if (diag != null) {
            diag.dismiss();
        }
    }

}
