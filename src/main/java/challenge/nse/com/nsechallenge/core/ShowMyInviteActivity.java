/*
 * Lists the invites the signed-in user has sent and lets them send a new one by email. onCreate
 * starts GetCounters, which posts the stored phone number in the background, parses the reply into
 * mycounterList, and binds that list to the ListView once back on the UI thread. The floating
 * button opens a dialog that checks the typed address against a pattern and passes it to invite().
 * invite() posts the email with the same phone number and reports the server's reply. On success
 * it relaunches this activity, so the list is fetched again. The phone number comes from default
 * SharedPreferences under "phone".
 */
package challenge.nse.com.nsechallenge.core;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class ShowMyInviteActivity extends AppCompatActivity {

    /**
     * Backing rows for the list adapter, one map per invite with its text under key "name".
     * GetCounters.doInBackground fills it on a worker thread, and onPostExecute hands it to the
     * adapter only after that loop has ended.
     */
    ArrayList<HashMap<String, String>> mycounterList;
    private ListView lv;
    /**
     * Lowercased, this is the key each row is stored under, and it must equal the "name" entry in
     * the adapter's from-array or rows show blank.
     */
    String TAG_NAME = "name";
    String TAG_COUNTER = "counter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_show_all_invite);
        // Must exist before GetCounters starts, since its background step adds rows to it.
        mycounterList = new ArrayList<HashMap<String, String>>();
        lv = findViewById(R.id.listt);
        // Calling async task to get json
        new GetCounters().execute();
        FloatingActionButton fab = findViewById(R.id.fab);

        // One builder for the activity's lifetime; every button click sets its title, message,
        // view and buttons again before creating a fresh dialog.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(ShowMyInviteActivity.this);

                // Empty string when no phone number has been saved; it is sent as "cell" with the
                // invite.
                final String cell = sharedPrefs.getString("phone", "");

                // Only this field is added to the dialog layout and read when SEND is pressed.
                final EditText emailInput = new EditText(getApplicationContext());
                emailInput.setTextColor(getResources().getColor(R.color.green));
                emailInput.setGravity(Gravity.CENTER);
                emailInput.setInputType(InputType.TYPE_CLASS_TEXT);

                // the title
                TextView titleBox = new TextView(getApplicationContext());
                titleBox.setTextColor(getResources().getColor(R.color.green));
                titleBox.setGravity(Gravity.CENTER);
                titleBox.setText("Reason for buying");

                EditText reg = new EditText(getApplicationContext());
                reg.setTextColor(getResources().getColor(R.color.green));
                reg.setGravity(Gravity.CENTER);
                reg.setHint("Reason for buying");

                alertDialogBuilder.setTitle("Confirm Invite Send");
                LinearLayout layout = new LinearLayout(ShowMyInviteActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(emailInput);

                // With setCancelable(false), back presses and outside taps don't close the dialog;
                // only SEND or CANCEL do.
                alertDialogBuilder.setMessage("Enter the email of the person you would like to invite")
                        .setView(layout)
                        .setCancelable(false)
                        .setPositiveButton("SEND",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String inviteEmail = emailInput.getText().toString();
                                        String emailPattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
                                        Pattern pattern = Pattern.compile(emailPattern);
                                        Matcher matcher = pattern.matcher(inviteEmail);
                                        // A failed pattern match gets its own message dialog; the
                                        // length check is only reached for addresses that already
                                        // match.
                                        if (!matcher.matches()) {
                                            AlertDialog.Builder emailfail = new AlertDialog.Builder(ShowMyInviteActivity.this);
                                            emailfail.setTitle("Message");
                                            emailfail.setMessage("Error! Enter the email address appripriately");
                                            emailfail.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            AlertDialog fail = emailfail.create();
                                            fail.show();
                                        } else if (inviteEmail.length() < 5) {
                                            Toast.makeText(getApplicationContext(), "Enter all required fields appropriately", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Runs asynchronously; the input dialog has already
                                            // closed by the time the reply arrives.
                                            invite(inviteEmail, cell);
                                        }
                                    }
                                })
                        .setNegativeButton("CANCEL",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    public void navigatetoHomeActivity(View view) {
        // Ends this screen and returns to whatever activity sits below it in the back stack.
        finish();
    }

    /**
     * Sends one invite through a local AsyncTask that captures invEmail, so the success dialog can
     * name the address.
     */
    private void invite(final String invEmail, final String cell) {
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Indeterminate and cancelable: a back press hides the spinner but not the
                // request, and onPostExecute dismisses it again either way.
                loading = ProgressDialog.show(ShowMyInviteActivity.this, "Please Wait......", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try {
                    // The reply must be a JSON object whose "errCode" holds an integer, where 0
                    // means success and any other or none a failure. "errDesc" is the text shown
                    // to the user either way.
                    JSONObject obj = new JSONObject(s);
                    String message = obj.optString("errDesc");
                    int error = obj.optInt("errCode", -1);
                    if (error == 0) {
                        // On success the toast shows the server's errDesc, while the dialog shows
                        // its own text naming the invited email.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        AlertDialog.Builder myalert = new AlertDialog.Builder(ShowMyInviteActivity.this);
                        myalert.setTitle("Message");
                        myalert.setMessage("Successful invite send to " + invEmail);
                        myalert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInter, int i) {
                                dialogInter.dismiss();
                            }
                        });
                        AlertDialog alert = myalert.create();
                        alert.show();
                        // Once the dialog is closed, CLEAR_TOP relaunches this same activity, so
                        // onCreate runs again and GetCounters reloads the list with the new invite.
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialogInter) {
                                Intent n = new Intent(getApplicationContext(), ShowMyInviteActivity.class);
                                n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(n);
                            }
                        });
                    } else {
                        AlertDialog.Builder myalert = new AlertDialog.Builder(ShowMyInviteActivity.this);
                        myalert.setTitle("Message");
                        // optString yields an empty string when errDesc is absent, so the dialog
                        // may show no message.
                        myalert.setMessage(message);
                        myalert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInter, int i) {
                                dialogInter.dismiss();
                            }
                        });
                        AlertDialog alert = myalert.create();
                        alert.show();

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when the reply can't be parsed as a JSON object.
                    AlertDialog.Builder myalert = new AlertDialog.Builder(ShowMyInviteActivity.this);
                    myalert.setTitle("Message");
                    myalert.setMessage("Error in sending request");
                    myalert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInter, int i) {
                            dialogInter.dismiss();
                        }
                    });
                    AlertDialog alert = myalert.create();
                    alert.show();
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... param) {
                HashMap<String, String> data = new HashMap<String, String>();
                // Indices follow the order given to execute(invEmail, cell): param[0] is the email
                // and param[1] the phone number.
                data.put("invEmail", param[0]);
                data.put("cell", param[1]);
                // The reply string goes unchanged to onPostExecute on the UI thread.
                String result = ruc.sendPostRequest("https://api.challenge-app.example/nsechallenge/api/inviteMember", data);
                return result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(invEmail, cell);
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetCounters extends AsyncTask<String, Void, Void> {

        /**
         * Field initializers run when the task is constructed in onCreate, so the phone number is
         * read once per load.
         */
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(ShowMyInviteActivity.this);

        final String cell = sharedPrefs.getString("phone", "");
        private ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ShowMyInviteActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {

            HashMap<String, String> data = new HashMap<String, String>();
            // The phone number is the only request field; arg0 is unused because execute() is
            // called with no arguments.
            data.put("cell", cell);
            // Making a request to url and getting response
            String jsonStr = ruc.sendPostRequest("https://api.challenge-app.example/nsechallenge/api/showInvites", data);

            Log.e(TAG, "Response from url: " + jsonStr);

            // Toasts here go through runOnUiThread because doInBackground runs off the main
            // thread.
            if (jsonStr != null) {
                try {
                    // Getting JSON Array node
                    JSONArray counters = new JSONArray(jsonStr);

                    // looping through all invites
                    for (int i = 0; i < counters.length(); i++) {

                        // getJSONObject and getString throw when an element isn't an object or
                        // lacks "invite_string". The catch then ends the loop but keeps earlier
                        // rows: for [{"invite_string":"a"}, 5] the list gets one row.
                        JSONObject s = counters.getJSONObject(i);

                        String name = s.getString("invite_string");
                        // tmp hash map for a single invite
                        HashMap<String, String> num = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        num.put(TAG_NAME.toLowerCase(), name); //TAG_NAME=name

                        // adding invite to the list
                        mycounterList.add(num);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Void result; everything the UI needs is already in mycounterList.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */

            ListAdapter adapter = new SimpleAdapter(
                    ShowMyInviteActivity.this.getApplicationContext(), mycounterList,
                    R.layout.invite_list_item, new String[]{"name"}, new int[]{R.id.name});

            // SimpleAdapter copies each map's "name" value into the R.id.name view of one
            // invite_list_item row.
            lv.setAdapter(adapter);
        }

    }
}
