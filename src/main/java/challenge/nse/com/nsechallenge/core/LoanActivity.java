/*
 * Shows the user's loans in a list and lets them request a new loan or repay one through two input
 * dialogs, sending each to a server as a POST request through RegisterClass. On creation a
 * GetMyCounter task posts the phone number stored under "phone" in the default shared preferences.
 * It parses the JSON array reply into mycounterList off the main thread, then binds that list to
 * the ListView. The take and repay buttons each build a dialog in code and pass its text, with the
 * same phone number, to takeLoan or repayLoan. Those run a one-shot AsyncTask and report the
 * server's errCode and errDesc in dialogs and toasts. After a successful request, closing the
 * confirmation dialog restarts this activity, so onCreate fetches the list again.
 */
package challenge.nse.com.nsechallenge.core;

import static android.content.ContentValues.TAG;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import challenge.nse.com.nsechallenge.HomeActivity;
import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanActivity extends AppCompatActivity {

    String TAG_NAME = "name";
    String TAG_COUNTER = "counter";

    /**
     * Given its adapter only once, in GetMyCounter.onPostExecute, after the rows have been parsed.
     */
    private ListView lv;

    /**
     * Rows for the list, one map per loan with keys team, taken, interest, repayment and balance.
     * The map is written on the background thread in GetMyCounter.doInBackground and read on the
     * main thread in onPostExecute, which AsyncTask runs after it, so the adapter sees every row.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        // Created fresh in each onCreate; since a reload makes a new activity, fetched rows start
        // from an empty list rather than being added to old ones.
        mycounterList = new ArrayList<HashMap<String, String>>();
        lv = findViewById(R.id.listt);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to an empty string when no phone has been stored; final so the dialog
        // listeners below can capture it and send it with each take or repay request.
        final String cell = prefs.getString("phone", "");
        // Starts the list load at once; the task runs on its own and the button handlers below do
        // not wait for it.
        new LoanActivity.GetMyCounter().execute();

        (findViewById(R.id.dialogButtonOK))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The dialog's views are built in code: the amount field, a label,
                                // then the reason field, stacked vertically in ll.
                                final EditText input = new EditText(getApplicationContext());
                                input.setTextColor(getResources().getColor(R.color.green));
                                input.setGravity(Gravity.CENTER);
                                input.setHint("Enter Loan value in KES");

                                TextView tv = new TextView(getApplicationContext());
                                tv.setTextColor(getResources().getColor(R.color.green));
                                tv.setGravity(Gravity.CENTER);
                                tv.setText("Reason for taking a loan");

                                final EditText inputcomment = new EditText(getApplicationContext());
                                inputcomment.setTextColor(getResources().getColor(R.color.green));
                                inputcomment.setGravity(Gravity.CENTER);
                                inputcomment.setHint("Reason for taking a loan");

                                // A LinearLayout lets the dialog hold all three views, since
                                // setView takes a single view.
                                LinearLayout ll = new LinearLayout(LoanActivity.this);
                                ll.setOrientation(LinearLayout.VERTICAL);

                                ll.addView(input);
                                ll.addView(tv);
                                ll.addView(inputcomment);

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        LoanActivity.this);
                                builder.setTitle("Confirm Take Loan Action");
                                // setCancelable(false) means back presses and outside taps do not
                                // close the dialog; only REQUEST or CANCEL do.
                                builder.setMessage("Enter your Loan Amount you would like to take?")
                                        .setView(ll)
                                        .setCancelable(false)
                                        .setPositiveButton("REQUEST",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        // Text is read when REQUEST is tapped, not when the
                                                        // dialog opens, and is passed on as typed.
                                                        String loanStr = input.getText().toString();
                                                        String loanComment = inputcomment.getText().toString();

                                                        // Argument order matters: takeLoan hands (amount,
                                                        // cell, comment) to its task, whose doInBackground
                                                        // reads them by index as amt, cell and q.
                                                        takeLoan(loanStr, cell, loanComment);
                                                    }
                                                })
                                        .setNegativeButton("CANCEL",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                );

        (findViewById(R.id.dialogButtonOKy))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                final EditText input = new EditText(getApplicationContext());
                                input.setTextColor(getResources().getColor(R.color.green));
                                input.setGravity(Gravity.CENTER);
                                // TYPE_CLASS_NUMBER brings up a digits-only keyboard with no
                                // decimal or sign flags, so the typed amount is normally a whole
                                // number.
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                input.setHint("Enter amount value in KES");

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        LoanActivity.this);
                                builder.setTitle("Confirm Repay Loan Action");
                                builder.setMessage("Enter your Loan Amount you would like to Repay?")
                                        .setView(input)
                                        .setCancelable(false)
                                        .setPositiveButton("PAY",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        // The string, not the parsed double, is what gets
                                                        // sent; for example "0500" passes the parse and goes
                                                        // to the server as "0500". An empty field makes
                                                        // parseDouble throw, so the toast shows and no
                                                        // request is made.
                                                        String salesStr = input.getText().toString();
                                                        try {
                                                            // parsed only to make sure the amount is numeric
                                                            Double salesVal = Double.parseDouble(salesStr);

                                                            repayLoan(salesStr, cell);
                                                        } catch (NumberFormatException e) {
                                                            Toast.makeText(getApplicationContext(), "Enter all required fields appropriately", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                })
                                        .setNegativeButton("CANCEL",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            }
                        }
                );

    }

    /**
     * Has the public void (View) shape that an android:onClick handler in a layout needs. With
     * FLAG_ACTIVITY_CLEAR_TOP, if a HomeActivity is already in the task, the activities above it
     * are finished instead of another HomeActivity being stacked on top. This activity is one of
     * those finished.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    /**
     * Once the dialog is closed, FLAG_ACTIVITY_CLEAR_TOP without a single-top flag finishes this
     * standard-mode LoanActivity and creates it again, which reruns onCreate and reloads the loan
     * list.
     */
    private void reloadWhenClosed(AlertDialog alertDialog) {
        // The listener is attached right after show(); it still takes effect because the dismissal
        // only comes later, from the OK tap.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent myAccIntent = new Intent(getApplicationContext(),LoanActivity.class);
                myAccIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myAccIntent);
            }
        });
    }

    /**
     * Sends a loan request for amount with the phone number cell and the reason q. A new local
     * AsyncTask is made per call because an AsyncTask instance can run only once. Its spinner
     * covers the request, and its onPostExecute reports the outcome.
     */
    private void takeLoan(String amount,String cell,String q){

        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            /**
             * Performs the HTTP POST; one per task, used only on the background thread in
             * doInBackground.
             */
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Indeterminate and cancelable: the user can close the spinner with back, but the
                // request keeps running and onPostExecute still follows.
                loading = ProgressDialog.show(LoanActivity.this, "Please Wait......", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The spinner is closed first, on every outcome, before any result dialog or toast
                // appears.
                loading.dismiss();

                try {
                    // The reply must be a JSON object. An errCode of 0 means success, and any
                    // other code, or none, shows errDesc. Text that is not a JSON object lands in
                    // the catch below.
                    JSONObject json_obj = new JSONObject(s);
                    String errDesc = json_obj.optString("errDesc");
                    // optInt also turns a numeric string into an int, so "errCode":"0" counts as
                    // success the same as "errCode":0.
                    int errCode = json_obj.optInt("errCode", -1);

                    // Success path: errDesc goes in a toast, a fixed Successful Request dialog is
                    // shown, and the screen reloads once that dialog closes.
                    if (errCode == 0) {
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getApplicationContext(), errDesc, duration);
                        toast.show();

                        final AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(LoanActivity.this);

                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage("Successful Request");
                        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        // Only success reloads the list; the failure branches below leave the
                        // screen as it is.
                        reloadWhenClosed(alertDialog);

                    } else {
                        // Failure path: the server's errDesc goes in the dialog, with a generic
                        // Error toast. For example {"errCode":2,"errDesc":"Limit reached"} shows
                        // Limit reached.
                        final AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(LoanActivity.this);

                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage(errDesc);
                        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getApplicationContext(), "Error", duration);
                        toast.show();
                    }

                } catch (JSONException e) {

                    // Any reply that is not a JSON object, such as an HTML page or a JSON array,
                    // ends here and shows the connectivity message.
                    final AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(LoanActivity.this);

                    alertDialogBuilder.setTitle("Message");
                    alertDialogBuilder.setMessage("Error! Check your internet connectivity.");
                    alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(getApplicationContext(), "Error", duration);
                    toast.show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread; params arrive in the order given to execute: amount,
                // cell, reason.
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("amt",params[0]);
                data.put("cell",params[1]);
                data.put("q",params[2]);

                // Blocks this background thread until the reply comes back; the raw reply string
                // is handed to onPostExecute unchanged.
                String result = ruc.sendPostRequest("https://api.example/nsechallenge/api/takeLoan",data);

                return  result;
            }
        }

        // This ruc is the task, separate from the RegisterClass field of the same name inside it.
        RegisterUser ruc = new RegisterUser();
        ruc.execute(amount,cell,q);

    }

    /**
     * Same flow as takeLoan, for a repayment of amount by phone number cell, with only amt and
     * cell posted. Unlike takeLoan, both failure cases show a fixed Error message rather than the
     * server's errDesc.
     */
    private void repayLoan(String amount,String cell){

        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(LoanActivity.this, "Please Wait......", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                try {
                    JSONObject json_obj = new JSONObject(s);
                    String errDesc = json_obj.optString("errDesc");
                    // Same decision as in takeLoan: an errCode of 0, as a number or a numeric
                    // string, is success, while a missing or any other code is failure.
                    int errCode = json_obj.optInt("errCode", -1);

                    if (errCode == 0) {
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getApplicationContext(), errDesc, duration);
                        toast.show();

                        final AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(LoanActivity.this);

                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage("Successful Request");
                        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        // As in takeLoan, only a successful repayment reloads the screen, so the
                        // list is fetched again after OK.
                        reloadWhenClosed(alertDialog);

                    } else {
                        final AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(LoanActivity.this);

                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage("Error");
                        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getApplicationContext(), "Error", duration);
                        toast.show();
                    }

                } catch (JSONException e) {
                    // Reached when the reply is not a JSON object; shows the same Error dialog and
                    // toast as a server-side failure.
                    final AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(LoanActivity.this);

                    alertDialogBuilder.setTitle("Message");
                    alertDialogBuilder.setMessage("Error");
                    alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(getApplicationContext(), "Error", duration);
                    toast.show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Posts only amt and cell; repayments carry no reason field.
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("amt",params[0]);
                data.put("cell",params[1]);

                String result = ruc.sendPostRequest("https://api.example/nsechallenge/api/repayLoan",data);

                return  result;
            }
        }

        RegisterUser ruc = new RegisterUser();
        // Passes two arguments, matching the params[0] and params[1] read in doInBackground.
        ruc.execute(amount,cell);

    }

    /**
     * Loads the user's loans: it posts the stored phone number and turns each object of the JSON
     * array reply into a row map in mycounterList. It then binds those rows to the ListView. Field
     * initializers run when the task is constructed in onCreate, so the phone number is read on
     * the main thread before the task starts.
     */
    private class GetMyCounter extends AsyncTask<String, Void, Void> {
        // Progress Dialog
        private ProgressDialog pDialog;

        RegisterClass ruc = new RegisterClass();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoanActivity.this);
        final String cell = prefs.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(LoanActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the spinner stays up until onPostExecute dismisses it after the
            // request ends.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("cell", cell);
            // A synchronous call on the background thread; a null reply goes to the else branch
            // below.
            String jsonStr = ruc.sendPostRequest("https://api.example/nsechallenge/api/showMyLoan", data);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // The reply must be a JSON array; an object or other text throws and lands in
                    // the catch.
                    JSONArray counters = new JSONArray(jsonStr);

                    // looping through all loan entries
                    for (int i = 0; i < counters.length(); i++) {
                        JSONObject c = counters.getJSONObject(i);

                        // getString throws if its key is missing, which stops the loop at that
                        // entry. optString below gives an empty string instead, so only team,
                        // loans_taken and loans_interest are required.
                        String cost = c.getString("team");
                        String taken = c.getString("loans_taken");
                        String interest = c.getString("loans_interest");

                        String repayments = c.optString("loans_repayments");
                        String balance = c.optString("loans_balance");

                        // tmp hash map for a single loan entry
                        HashMap<String, String> counter = new HashMap<>();

                        // adding each child node to HashMap key => value
                        counter.put("team", cost);
                        // The row keys differ from the JSON names (loans_taken becomes taken,
                        // loans_repayments becomes repayment) and must match the from-keys of the
                        // SimpleAdapter in onPostExecute.
                        counter.put("taken", taken);
                        counter.put("interest", interest);
                        counter.put("repayment", repayments);
                        counter.put("balance", balance);

                        // adding the entry to the list
                        mycounterList.add(counter);
                    }
                } catch (final JSONException e) {
                    // Rows added before the failing entry stay in mycounterList and are still
                    // shown; for example, if the third entry lacks team, the first two appear
                    // along with the No details Found toast.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the main thread, so this background code posts them
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "No details Found", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Could not connect to the server!",
                                Toast.LENGTH_LONG).show();
                    }
                });

            }

            // A Void task: results travel through mycounterList, not through the return value.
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
                    getApplicationContext(), mycounterList,
                    R.layout.my_loan_list_item, new String[]{"team", "interest", "repayment",
                    "balance", "taken"}, new int[]{R.id.team,
                    R.id.interest, R.id.repayment,R.id.balance, R.id.taken});

            // The from-keys and to-ids pair up by position: team to R.id.team, interest to
            // R.id.interest, then repayment, balance and taken. Reordering one array without the
            // other puts values in the wrong views. An empty list gives an empty ListView.
            lv.setAdapter(adapter);

        }

    }
}
