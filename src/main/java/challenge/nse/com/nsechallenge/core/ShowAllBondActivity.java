/*
 * Lists all bonds and lets the user buy an amount of one. On creation, GetCounters posts the
 * stored phone number on a background thread and turns each bond in the returned JSON array into a
 * string map in mycounterList. Back on the UI thread it binds that list to the ListView and
 * installs a row tap handler. The handler reads the tapped row's text and refuses bonds whose
 * displayed available value is below 1.0. Otherwise it asks for an amount and a reason and calls
 * buyBond. buyBond posts the purchase through its own AsyncTask, reports the errCode outcome and
 * opens ShowMyBondsActivity on success.
 */
package challenge.nse.com.nsechallenge.core;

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
import android.widget.AdapterView;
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

import static android.content.ContentValues.TAG;

public class ShowAllBondActivity extends AppCompatActivity {

    private ListView lv;

    String TAG_NAME = "name";
    String TAG_COUNTER = "counter";

    /**
     * One map per bond, keyed by the JSON field names. It is filled in GetCounters.doInBackground
     * and bound in onPostExecute.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_bond);
        // Created before the task starts, because doInBackground appends to it.
        mycounterList = new ArrayList<>();

        lv = findViewById(R.id.listt);

        // Starts the load. The adapter and the tap handler are set up only in the task's
        // onPostExecute.
        new GetCounters().execute();

    }

    /**
     * The View parameter gives this method the signature Android expects for a layout onClick
     * attribute.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),
                HomeActivity.class);
        //setFlags used to clear the top activity
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity is brought forward and the
        // activities above it are finished, rather than adding another copy.
        startActivity(homeIntent);
    }

    /**
     * Arguments map by position: cell to cell, amount to amt, bondCode to bond_code and reason to
     * q. The tap handler passes them in this order.
     */
    private void buyBond(String cell, String amount, String bondCode, String reason){
        // A new task per purchase, because an AsyncTask instance runs only once.
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //this method will be running on UI thread
                loading = ProgressDialog.show(ShowAllBondActivity.this, "Please Wait......", null, true, true);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismissed before parsing, so the spinner closes whichever branch follows.
                loading.dismiss();
                try {
                    // A reply that is not a JSON object throws here and is reported as a purchase
                    // error in the catch block.
                    JSONObject jsonResult = new JSONObject(s);
                    String info_errDesc = jsonResult.optString("errDesc");
                    // errCode may come as a string or a number. 0 means success; any other
                    // value, or none, shows errDesc.
                    int info_errCode = jsonResult.optInt("errCode", -1);
                    if(info_errCode == 0) { //Purchase succeeded.
                        Toast.makeText(getApplicationContext(), info_errDesc, Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllBondActivity.this);
                        builder.setTitle("Message");
                        builder.setMessage("Success in Buying Bond.");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        // Launched right after the success dialog is shown, without waiting for
                        // OK. ShowMyBondsActivity opens above this activity, which owns the
                        // dialog.
                        Intent returnToMainScreen = new Intent(getApplicationContext(),
                                ShowMyBondsActivity.class);
                        //setFlags used to clear the top activity
                        returnToMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(returnToMainScreen);
                    }else if(info_errCode != 0){ //Purchase failed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllBondActivity.this);
                        builder.setTitle("Message");
                        // The server's errDesc is the dialog text. A missing errDesc gives "",
                        // leaving only the title and OK.
                        builder.setMessage(info_errDesc);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        Toast.makeText(getApplicationContext(),  "Error" , Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllBondActivity.this);
                    builder.setTitle("Message");
                    builder.setMessage("Error in Buying Bond. Check your connectivity");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    Toast.makeText(getApplicationContext(),  "Error", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            @Override
            protected String doInBackground(String... params) {

                HashMap<String,String> data = new HashMap<>();
                data.put("cell",params[0]);
                data.put("amt",params[1]);
                // The values are filled only from the execute varargs, so these keys and the
                // argument order at the execute call must stay in step.
                data.put("bond_code", params[2]);
                data.put("q",params[3]);
                // The response is returned as received, without logging, for onPostExecute to
                // parse.
                String result = ruc.sendPostRequest("https://api.stockgame.example/nsechallenge/api/buyBond",data);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        // The order here decides which value is sent in each POST field.
        ru.execute(cell, amount, bondCode, reason);
    }

    /**
     * Async task class to get json by making HTTP call
     * */

    private class GetCounters extends AsyncTask<String, Void, Void> {
        private ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();
        /**
         * Read when the task object is built in onCreate. The phone defaults to "" if none is
         * stored, and the same cell is reused by the tap handler for each purchase.
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ShowAllBondActivity.this);
        final String cell = sharedPrefs.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ShowAllBondActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the list screen stays blocked until onPostExecute dismisses the
            // dialog.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            HashMap<String,String> data = new HashMap<>();
            data.put("cell", cell);

            // Get all bonds from server
            String result = ruc.sendPostRequest("https://api.stockgame.example/nsechallenge/api/showAllBonds",data);
            Log.e(TAG, "Response from url: " + result);

            // On a null response only a toast is shown. onPostExecute still binds the list, which
            // stays empty.
            if (result != null) {
                try {
                    JSONArray jsonObj;
                    // The response must be a top-level JSON array. Anything else throws, and the
                    // toast shows the parser's message.
                    jsonObj = new JSONArray(result);

                    // looping through all bonds
                    for (int i = 0; i < jsonObj.length(); i++) {
                        JSONObject c = jsonObj.getJSONObject(i);

                        // bond_code and bond_name are required. If either is missing, getString
                        // throws and stops the loop, keeping the bonds already added. The other
                        // fields fall back to "".
                        String bond_code = c.getString("bond_code");
                        final String bond_name = c.getString("bond_name");
                        final String available_value = c.optString("available_value");
                        String bond_no = c.optString("bond_no");
                        String coupon = c.optString("coupon");
                        String mat = c.optString("maturity");
                        String bond_type = c.optString("bond_type");
                        String issue_date = c.optString("issue_date");
                        String maturity_date = c.optString("maturity_date");

                        // tmp hash map for a single bond
                        HashMap<String, String> counters = new HashMap<>();

                        // adding each child node to HashMap key => value

                        counters.put("bond_code", bond_code);
                        counters.put("bond_name", bond_name);
                        counters.put("available_value", available_value);
                        counters.put("bond_no", bond_no);
                        counters.put("coupon", coupon);
                        counters.put("maturity", mat);
                        counters.put("bond_type", bond_type);
                        counters.put("issue_date", issue_date);
                        counters.put("maturity_date", maturity_date);

                        // adding bond to the list
                        mycounterList.add(counters);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, hence runOnUiThread from inside
                    // doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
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
                    R.layout.all_bond_list_item, new String[]
                    {"bond_name", "bond_code", "available_value", "bond_no",
                            "coupon", "maturity",
                            "bond_type", "issue_date", "maturity_date",  },
                    new int[] {  R.id.bond_name, R.id.bond_code, R.id.available_value, R.id.bond_no,
                            R.id.coupon, R.id.maturity, R.id.bond_type, R.id.issue_date,
                            R.id.maturity_date});
            lv.setAdapter(adapter);

            // Installed after the adapter, so every tapped row already holds its bound text.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                                        long id) {

                    // Getting values from selected ListItem
                    final EditText input = new EditText(getApplicationContext());
                    input.setTextColor(getResources().getColor(R.color.green));
                    input.setGravity(Gravity.CENTER);
                    // A digit-only keyboard, so the KES amount is entered as a whole number
                    // without sign or decimals.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setHint("Enter value in KES");

                    final TextView input1 = new TextView(getApplicationContext());
                    input1.setTextColor(getResources().getColor(R.color.green));
                    input1.setGravity(Gravity.CENTER);
                    input1.setText("Reason for buying");

                    final EditText inputcomment  = new EditText(getApplicationContext());
                    inputcomment.setTextColor(getResources().getColor(R.color.green));
                    inputcomment.setGravity(Gravity.CENTER);
                    inputcomment.setHint("Reason for buying");

                    // Stacks the amount field, a label and the reason field into one vertical view
                    // for the dialog.
                    LinearLayout linearLayout = new LinearLayout(ShowAllBondActivity.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(input);
                    linearLayout.addView(input1);
                    linearLayout.addView(inputcomment);

                    // Read from the row's TextViews rather than from mycounterList by position, so
                    // the values match what is on screen.
                    TextView txt_bond_name = view.findViewById(R.id.bond_name);
                    TextView txt_bond_code = view.findViewById(R.id.bond_code);
                    TextView txt_bond_type = view.findViewById(R.id.bond_type);
                    TextView txt_av = view.findViewById(R.id.available_value);

                    String bn = txt_bond_name.getText().toString();
                    final String code = txt_bond_code.getText().toString();
                    String bt = txt_bond_type.getText().toString();
                    final String av = txt_av.getText().toString();
                    // The available value is taken from the row's displayed text and parsed as a
                    // double; an empty one counts as 0. For example, "0.5" blocks the purchase,
                    // while "1" or "1000.00" allow it.
                    final Double av_double = av.isEmpty() ? 0.0 : Double.parseDouble(av);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllBondActivity.this);
                    builder.setTitle("Confirm Bond Buy Action");
                    // Auto-unboxed comparison. Below 1.0 the dialog has no input view and only an
                    // Ok button. Its empty handler still closes the dialog, because AlertDialog
                    // buttons dismiss by default.
                    if(av_double < 1.0){
                        builder.setMessage("Bond value less than 1.0 hence cannot be purchased")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                    }else {
                        // Only this branch attaches the input fields, so amount and reason can be
                        // read only when the bond qualifies.
                        builder.setMessage("Are you sure you would like to purchase Bond Name: " + bn + " (Type:" + bt + " Available value is KES." + av +
                                ")\nEnter Amount in KES you would like to purchase")
                                .setView(linearLayout)
                                .setCancelable(false)
                                .setPositiveButton("BUY", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Neither field is checked here: the amount and the reason
                                        // go to buyBond as typed, even when empty.
                                        String amount = input.getText().toString();
                                        String reason = inputcomment.getText().toString();
                                        buyBond(cell, amount, code, reason);
                                    }
                                })
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                    }
                    // Both branches share this single show call, so every tap opens exactly one
                    // dialog.
                    builder.create().show();

                }
            });

        }

    }

}
