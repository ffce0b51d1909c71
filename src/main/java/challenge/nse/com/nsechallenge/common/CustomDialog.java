/*
 * Builds and shows an alert on the given activity with the title "Message", the fixed text "Error
 * Logging In" and an OK button.
 */
package challenge.nse.com.nsechallenge.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class CustomDialog {

    private Activity activity;
    private String message;

    public void ShowDialog(Activity activity, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");

        builder.setMessage("Error Logging In");

        // Set up the buttons
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing is the button's only action; nothing is passed back to the caller.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

}
