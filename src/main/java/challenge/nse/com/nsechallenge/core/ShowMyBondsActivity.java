/*
 * Lists the user's bonds and lets the user sell part of one. onCreate creates an empty row list
 * and starts GetCounters. That task reads the stored phone number, posts it to the bond-listing
 * endpoint off the main thread, and turns each object of the returned JSON array into a map of
 * strings appended to the shared list. Its onPostExecute binds the list to the ListView, sums the
 * bought and accrued values into two totals, and installs a row click handler. The handler asks
 * for an amount and a reason and passes them to sellBond, which posts the sale in its own task and
 * reports the outcome in dialogs and toasts.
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

public class ShowMyBondsActivity extends AppCompatActivity {
    private ListView lv;
    /**
     * Rows shared with GetCounters: doInBackground appends to it and onPostExecute reads it.
     * AsyncTask runs these two steps in that order, so no lock guards the list. Each map holds
     * only string values under the keys written in doInBackground.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    // JSON Node names
    String TAG_NAME = "name";
    String TAG_COUNTER = "counter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_bonds);

        // Must exist before the task starts, because doInBackground appends to it at once.
        mycounterList = new ArrayList<HashMap<String, String>>();


        lv = findViewById(R.id.listt);


        // One fetch per creation. A recreated activity builds a new empty list and fetches again.
        new GetCounters().execute();
    }

    /**
     * CLEAR_TOP: if HomeActivity is already in the back stack, the screens above it, this one
     * included, are finished instead of a second copy being stacked.
     */
    public void navigatetoHomeActivity(View view) {
        Intent navigatepage = new Intent(getApplicationContext(), HomeActivity.class);
        navigatepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(navigatepage);

    }

    /**
     * Posts one sale in a local task. The four arguments reach doInBackground as params[0] to
     * params[3] in this order, so the order here must match the keys assigned there.
     */
    private void sellBond(String cell,String amt,String bond_code,String reason) {

        class RegisterUser extends AsyncTask<String, Void, String> {

            /**
             * Shown in onPreExecute and dismissed in onPostExecute. The last flag of show makes it
             * cancelable, so back can hide it while the request still runs.
             */
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(ShowMyBondsActivity.this, "Please Wait......", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                try {
                    // The body must be a JSON object. Any other text throws JSONException and ends
                    // in the catch below with the plain Error alert.
                    JSONObject response = new JSONObject(s);
                    // optString gives "" when errDesc is absent, so the success toast can be
                    // blank.
                    String msg = response.optString("errDesc");
                    // errCode must hold an integer. 0 means success and any other value, or
                    // none, takes the error branch.
                    int status = response.optInt("errCode", -1);
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowMyBondsActivity.this);
                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage("Sell Bond was successful");
                        alertDialogBuilder.setNegativeButton("OK", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                        AlertDialog alertDialogg = alertDialogBuilder.create();
                        alertDialogg.show();

                        // Starts the holdings screen right after the alert is shown. With
                        // CLEAR_TOP, an instance already in the stack is brought forward and the
                        // activities above it are closed.
                        Intent navigatepage = new Intent(getApplicationContext(), ShowMyCounterActivity.class);
                        navigatepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ShowMyBondsActivity.this.startActivity(navigatepage);
                    } else {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowMyBondsActivity.this);
                        alertDialogBuilder.setTitle("Message");
                        alertDialogBuilder.setMessage("Error in Selling Shares");
                        alertDialogBuilder.setNegativeButton("OK", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                        AlertDialog alertDialogg = alertDialogBuilder.create();
                        alertDialogg.show();
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowMyBondsActivity.this);
                    alertDialogBuilder.setTitle("Message");
                    alertDialogBuilder.setMessage("Error");
                    alertDialogBuilder.setNegativeButton("OK", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                    AlertDialog alertDialogg = alertDialogBuilder.create();
                    alertDialogg.show();
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {

                HashMap<String, String> data = new HashMap<String, String>();

                // These are the keys the server receives. The reason argument is sent under the
                // key q.
                data.put("cell", params[0]);
                data.put("amt", params[1]);
                data.put("bought_bond_code", params[2]);
                data.put("q", params[3]);

                String result = ruc.sendPostRequest("https://portfolio.example/nsechallenge/api/sellBond", data);

                Log.e(TAG, "Response from url: " + result);

                return result;
            }
        }
        RegisterUser ru = new RegisterUser();

        ru.execute(cell,amt,bond_code,reason);

    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetCounters extends AsyncTask<String, Void, Void> {

        // Progress Dialog
        ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();

        /**
         * Runs when the task is constructed, on the main thread inside onCreate. cell is therefore
         * fixed for this task, and it is "" when no phone was saved; that empty value is still
         * posted.
         */
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowMyBondsActivity.this);
        final String cell = sharedPreferences.getString("phone", "");


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ShowMyBondsActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {

            HashMap<String, String> data = new HashMap<String, String>();

            data.put("cell", cell);

            String result = ruc.sendPostRequest("https://portfolio.example/nsechallenge/api/showMyBond", data);

            Log.e(TAG, "Response from url: " + result);
            // A null result is treated as a connectivity failure. The list stays empty, both
            // totals show 0.0, and only the toast reports it.
            if (result != null) {
                try {
                    // The body must be a JSON array. Anything else throws here and is reported as
                    // an empty portfolio.
                    JSONArray jArray = new JSONArray(result);

                    // Extract data from json and store into ArrayList
                    for (int n = 0; n < jArray.length(); n++) {
                        JSONObject json_data = jArray.getJSONObject(n);
                        // getString throws when bond_code or bond_name is missing, which ends the
                        // loop. Rows added before that stay in the list, so a partial list can
                        // appear together with the empty-portfolio toast. The other fields use
                        // optString and become "" when absent.
                        String bond_code = json_data.getString("bond_code");
                        String bond_name = json_data.getString("bond_name");
                        String available_value = json_data.optString("value_bought");
                        String now_price = json_data.optString("acrued_value");
                        String bond_no = json_data.optString("bond_no");
                        String coupon = json_data.optString("coupon");
                        String maturity = json_data.optString("maturity");
                        String bond_type = json_data.optString("bond_type");
                        String issued_date = json_data.optString("issued_date");
                        String maturity_date = json_data.optString("maturity_date");

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // Some fields are renamed on the way in: value_bought becomes
                        // available_value, acrued_value becomes now_value and issued_date becomes
                        // issue_date. The adapter and the totals use the new names.
                        map.put("bond_code", bond_code);
                        map.put("bond_name", bond_name);
                        map.put("available_value", available_value);
                        map.put("bond_no", bond_no);
                        map.put("now_value", now_price);
                        map.put("coupon", coupon);
                        map.put("maturity", maturity);
                        map.put("bond_type", bond_type);
                        map.put("issue_date", issued_date);
                        map.put("maturity_date", maturity_date);

                        // adding HashList to ArrayList
                        mycounterList.add(map);

                    }


                } catch (final JSONException e) {

                    // Toasts must be shown from the main thread, so the background step posts them
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Your portfolio bonds is empty. Kindly buy some bonds",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Error in getting data. Check your internet connectivity!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            // Nothing is returned. The parsed rows travel to onPostExecute through mycounterList.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, so views can be changed here. The
            // adapter pairs each key in its from-array with the view id at the same index: for
            // example, available_value fills R.id.amt and now_value fills R.id.now.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(
                    ShowMyBondsActivity.this.getApplicationContext(),
                    mycounterList,
                    R.layout.my_bond_list_item,
                    new String[]{"bond_name", "bond_code", "available_value","bond_no","coupon","maturity","now_value","issue_date","maturity_date","bond_type"},
                    new int[]{R.id.bond_name,
                            R.id.bond_code, R.id.amt,R.id.bond_no,R.id.coupon,R.id.maturity,R.id.now,R.id.issue_date,R.id.maturity_date,R.id.bond_type});
            // Every row's available_value and now_value must parse as a double; an empty value
            // from optString counts as 0. Example: 1000 and 2500.5 give 3500.5.
            // Double.toString switches to exponent form at 10^7, so 12000000.0 shows as "1.2E7".
            Double totalAvailableValue = 0.0;
            Double totalNowValue = 0.0;
            for (int i = 0; i < mycounterList.size(); i++) {
                // The totals are read from the list, not the adapter, so they cover every row,
                // including rows off screen.
                Log.d("TAG", "at " + i + " quantity = " + mycounterList.get(i).get("available_value"));
                String bought = mycounterList.get(i).get("available_value");
                String now = mycounterList.get(i).get("now_value");
                totalAvailableValue += bought.isEmpty() ? 0 : Double.parseDouble(bought);
                totalNowValue += now.isEmpty() ? 0 : Double.parseDouble(now);
                Log.d("TAG", "at " + i + " total = " + totalAvailableValue);
            }
            TextView tot = findViewById(R.id.tot1);
            // tot1 shows the summed bought value and tot2 the summed accrued value.
            tot.setText("" + totalAvailableValue);

            TextView tot2 = findViewById(R.id.tot2);
            tot2.setText(""+ totalNowValue);
            // The adapter is set only after the totals, so the list and the totals appear
            // together.
            lv.setAdapter(adapter);

            // The handler reads the clicked row's values back from its views, not from
            // mycounterList, so it sends what the row displays. position and id are not used.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // The dialog fields are built in code. The plain number input type offers
                    // digits without sign or decimal flags, so amt1 is normally a whole-number
                    // string.
                    final EditText input = new EditText(getApplicationContext());
                    input.setTextColor(getResources().getColor(R.color.green));
                    input.setGravity(Gravity.CENTER);
                    input.setHint("Enter value in KES");
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);

                    final TextView tx1 = new TextView(getApplicationContext());
                    tx1.setTextColor(getResources().getColor(R.color.green));
                    tx1.setGravity(Gravity.CENTER);
                    tx1.setText("Reason for Selling");

                    final EditText inputcomment = new EditText(getApplicationContext());
                    inputcomment.setGravity(Gravity.CENTER);
                    inputcomment.setTextColor(getResources().getColor(R.color.green));
                    inputcomment.setHint("Reason for Selling");

                    // Stacks the amount field, the label and the reason field vertically; the
                    // layout is handed to setView below.
                    LinearLayout lay = new LinearLayout(ShowMyBondsActivity.this);
                    lay.setOrientation(LinearLayout.VERTICAL);
                    lay.addView(input);
                    lay.addView(tx1);
                    lay.addView(inputcomment);

                    // view is a row inflated from R.layout.my_bond_list_item, so these ids come
                    // from that layout. code is the bond_code shown in the row, and it is what
                    // sellBond sends.
                    final String bond_name = ((TextView) view.findViewById(R.id.bond_name)).getText().toString();
                    final String bond_type = ((TextView) view.findViewById(R.id.bond_type)).getText().toString();
                    final String code = ((TextView) view.findViewById(R.id.bond_code)).getText().toString();
                    final String available_value = ((TextView) view.findViewById(R.id.amt)).getText().toString();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            ShowMyBondsActivity.this);

                    alertDialogBuilder.setTitle("Confirm Bond Sell Action");
                    // setCancelable(false) means only CONFIRM or CANCEL closes the dialog.
                    alertDialogBuilder
                            .setMessage("Are you sure you would like to Sell Bond Name: " + bond_name + " (Type:"+ bond_type + " Available value is KES."+ available_value+")\nEnter Amount in KES you would like to Sell")
                            .setView(lay)
                            .setCancelable(false)
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String amt1 = input.getText().toString();
                                    String reason = inputcomment.getText().toString();

                                    // an amount and a reason of at least 5 characters are required
                                    if (!(reason.length() < 5) && !amt1.isEmpty()) {


                                        // Example: amount 500 with reason "cash needed" is sent.
                                        // The reason "cash" (4 characters), or a blank amount,
                                        // shows the toast instead. cell is the same number the
                                        // list was fetched with.
                                        sellBond(cell, amt1, code, reason);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "fill appropriately all fields", Toast.LENGTH_LONG).show();
                                    }

                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // cancel runs any cancel listener, and none is set here, then
                                    // dismisses the dialog.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                }
            });
        }

    }

}
