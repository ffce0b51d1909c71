/*
 * Lists the user's sellable share holdings and lets the user send a sell request for one of them.
 * On creation, GetMyCounter posts the stored phone number on a background thread and turns each
 * entry of the returned JSON array into a string map in mycounterList. Back on the UI thread it
 * binds that list to the ListView and installs a row tap handler. The handler reads the tapped
 * row's displayed values, asks for a volume and a reason, and calls sellShare. sellShare posts the
 * request through its own AsyncTask and reports the outcome by the server's errCode. mycounterList
 * is written only in the background step and read only after it ends, in onPostExecute.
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

public class SellSharesActivity extends AppCompatActivity {
    private ListView lv;

    String TAG_NAME = "name";
    String TAG_COUNTER = "counter";

    /**
     * One map per holding, keyed by the JSON field names, with allow_sell stored as "YES" or "NO".
     * It is filled in GetMyCounter.doInBackground and handed to the adapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_shares);
        // The list must exist before the task starts, because doInBackground adds to it directly.
        mycounterList = new ArrayList<>();

        lv = findViewById(R.id.listt);

        // Starts the load. Binding the list and the tap handler happen later, in the task's
        // onPostExecute, once the data is in.
        new SellSharesActivity.GetMyCounter().execute();
    }

    /**
     * The single View parameter matches the signature Android needs for a layout onClick
     * attribute.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),
                HomeActivity.class);
        //setFlags used to clear the top activity
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
        // HomeActivity in the task and bring it forward, instead of stacking another copy.
        startActivity(homeIntent);
    }

    /**
     * Posts one sell request. Arguments map by position: boughtId to bought_id, amount to amt,
     * cell to cell and reason to q. The row tap passes the bought_id, the typed volume, the stored
     * phone and the reason, in that order.
     */
    private void sellShare(String boughtId, String amount, String cell, String reason){
        // A local task class, created anew for each sell request, because an AsyncTask instance
        // can be executed only once.
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //this method will be running on UI thread
                loading = ProgressDialog.show(SellSharesActivity.this, "Please Wait......", null, true, true);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The spinner is dismissed before parsing, so it closes on success, on failure and
                // on a parse error.
                loading.dismiss();
                try {
                    // A response that is not a JSON object, such as plain text or an HTML error
                    // page, throws here and lands in the catch block.
                    JSONObject jsonResult = new JSONObject(s);
                    String info_errDesc = jsonResult.optString("errDesc");
                    // The server may send errCode as a string or as a number. 0 means success;
                    // any other value, or none, is a failure and its errDesc is shown.
                    int info_errCode = jsonResult.optInt("errCode", -1);
                    if(info_errCode == 0) { //Sell request succeeded.
                        // On success the toast shows the server's errDesc, while the dialog shows
                        // a fixed message.
                        Toast.makeText(getApplicationContext(), info_errDesc, Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SellSharesActivity.this);
                        builder.setTitle("Message");
                        builder.setMessage("Sell shares was successful");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        // This runs right after the dialog is shown, without waiting for OK. The
                        // confirmation belongs to this activity while ShowMyCounterActivity opens
                        // above it.
                        Intent returnToMainScreen = new Intent(getApplicationContext(),
                                ShowMyCounterActivity.class);
                        //setFlags used to clear the top activity
                        returnToMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(returnToMainScreen);
                    }else if(info_errCode != 0){ //Sell request failed.
                        // The server's errDesc becomes the dialog text. If the field is missing,
                        // optString gives "", so the dialog shows only its title and the OK
                        // button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SellSharesActivity.this);
                        builder.setTitle("Message");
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
                    // Any response that cannot be read as a JSON object is reported to the user as
                    // a connectivity problem.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SellSharesActivity.this);
                    builder.setTitle("Message");
                    builder.setMessage( "Error! Check your internet connectivity");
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

                // The four values come only from the execute varargs. The keys here and the
                // argument order at the execute call must change together.
                HashMap<String,String> data = new HashMap<>();
                data.put("bought_id",params[0]);
                data.put("amt",params[1]);
                data.put("cell", params[2]);
                data.put("q",params[3]);

                String result = ruc.sendPostRequest("https://api.stockgame.example/nsechallenge/api/sellShare",data);
                // The raw response is logged at error level on every call, then returned unchanged
                // to onPostExecute.
                Log.e(TAG, "Response from url: " + result);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        // The argument order here fixes which value goes into each POST field in doInBackground.
        ru.execute(boughtId, amount, cell, reason);
    }

    /**
     * Async task class to get json by making HTTP call
     * */

    private class GetMyCounter extends AsyncTask<String, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();
        /**
         * The preferences are read when the task object is constructed, which happens in onCreate
         * on the UI thread. If no phone is stored, cell is "". The same cell is later sent with
         * every sell request from the tap handler.
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SellSharesActivity.this);
        final String cell = sharedPrefs.getString("phone", "");
        /**
         * A field rather than a local, so it is overwritten for each entry in the loop.
         */
        private String allowSell;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(SellSharesActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it while the list loads. Only
            // onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            HashMap<String,String> data = new HashMap<>();
            // The phone number is the only value posted to the sellable-shares endpoint.
            data.put("cell", cell);

            // Get the sellable shares from server
            String result = ruc.sendPostRequest("https://api.stockgame.example/nsechallenge/api/sellableShare",data);
            Log.e(TAG, "Response from url: " + result);

            // On a null response a toast is shown and nothing is added. onPostExecute still runs
            // and binds the list as it stands.
            if (result != null) {
                try {
                    JSONArray jsonObj;
                    // The response must be a top-level JSON array. An object or error text throws
                    // and shows the "No equities available for sell" toast.
                    jsonObj = new JSONArray(result);

                    // looping through all entries
                    for (int i = 0; i < jsonObj.length(); i++) {
                        JSONObject c = jsonObj.getJSONObject(i);

                        // getString throws when chama_name, investment or volume is missing, which
                        // ends the whole loop. Entries already added stay. For example, if the
                        // third entry lacks volume, only the first two are shown.
                        String chama_name = c.getString("chama_name");
                        String investment = c.getString("investment");
                        String volume = c.getString("volume");
                        // optString returns "" for a missing field, so absent optional values show
                        // as blank text in the row.
                        String shares_bought = c.optString("shares_bought");
                        String shares_sold = c.optString("shares_sold");
                        String selling_price = c.optString("selling_price");
                        String buying_price = c.optString("buying_price");
                        String volume_value = c.optString("volume_value");
                        String market_code_id = c.optString("market_code_id");
                        String bought_id = c.optString("bought_id");
                        String date_bought = c.optString("date_bought");
                        String market_code = c.optString("market_code");

                        // The flag is read as text and parsed. 1 becomes "YES", and any other
                        // number, such as 0 or 2, becomes "NO".
                        int is_sell = Integer.parseInt(c.optString("allow_sell"));
                        if(is_sell == 1) { allowSell = "YES"; }else { allowSell = "NO"; };

                        // tmp hash map for a single share entry
                        HashMap<String, String> counters = new HashMap<>();

                        // adding each child node to HashMap key => value

                        counters.put("chama_name", chama_name);
                        counters.put("investment", investment);
                        counters.put("volume", volume);
                        counters.put("shares_bought", shares_bought);
                        counters.put("shares_sold", shares_sold);
                        counters.put("selling_price", selling_price);
                        counters.put("buying_price", buying_price);
                        counters.put("volume_value", volume_value);
                        counters.put("market_code_id", market_code_id);
                        counters.put("bought_id", bought_id);
                        counters.put("date_bought", date_bought);
                        counters.put("market_code", market_code);

                        // Stored as YES or NO so the row shows words rather than the raw flag.
                        counters.put("allow_sell", allowSell);

                        // adding entry to the list
                        mycounterList.add(counters);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // A toast has to be shown from the UI thread, so doInBackground posts it
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "No equities available for sell",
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
                                "Could not get the information from server kindly check your connection!",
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
                    R.layout.sellable_share_list_item, new String[]
                    {"market_code", "volume", "buying_price", "selling_price",
                            "chama_name", "investment",
                            "shares_bought", "shares_sold", "volume",
                            "selling_price", "buying_price", "volume_value",
                            "market_code_id", "bought_id", "date_bought", "market_code", "allow_sell" },
                    new int[] {  R.id.investiment1, R.id.volume1, R.id.bp, R.id.sp,
                            R.id.chama_name, R.id.investiment,
                            R.id.shares_bought, R.id.shares_sold, R.id.volume,
                            R.id.selling_price, R.id.buying_price, R.id.volume_value,
                            R.id.market_code_id, R.id.bought_id, R.id.date_bought, R.id.market_code, R.id.allow_sell});
            lv.setAdapter(adapter);

            // Set after the adapter, so a tap always finds its row already bound.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                                        long id) {

                    // Getting values from selected ListItem
                    final EditText input = new EditText(getApplicationContext());
                    input.setTextColor(getResources().getColor(R.color.green));
                    // TYPE_CLASS_NUMBER brings up a digit keyboard without sign or decimal point,
                    // so the volume is entered as a whole number.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setGravity(Gravity.CENTER);

                    final TextView input1 = new TextView(getApplicationContext());
                    input1.setTextColor(getResources().getColor(R.color.green));
                    input1.setGravity(Gravity.CENTER);
                    input1.setText("Reason for Selling");

                    final EditText inputcomment = new EditText(getApplicationContext());
                    inputcomment.setTextColor(getResources().getColor(R.color.green));
                    inputcomment.setGravity(Gravity.CENTER);
                    inputcomment.setHint("Reason for Selling");


                    // Stacks the volume field, a label and the reason field vertically to form the
                    // dialog's custom view.
                    LinearLayout linearLayout = new LinearLayout(SellSharesActivity.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(input);
                    linearLayout.addView(input1);
                    linearLayout.addView(inputcomment);

                    // Values come from the tapped row's TextViews, not from mycounterList by
                    // position. They are exactly the text the adapter put on screen.
                    final TextView txt_marketcode = view.findViewById(R.id.market_code);
                    TextView txt_volume = view.findViewById(R.id.volume);
                    final TextView txt_boughtid = view.findViewById(R.id.bought_id);
                    final TextView txt_sp = view.findViewById(R.id.selling_price);


                    final String marketCode = txt_marketcode.getText().toString();
                    final String volume = txt_volume.getText().toString();
                    final String boughtId = txt_boughtid.getText().toString();
                    final String sellingPrice = txt_sp.getText().toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(SellSharesActivity.this);
                    builder.setTitle("Confirm Sell Share Action");
                    // The prompt shows the row's market code, available volume and selling price
                    // as they are displayed.
                    builder.setMessage("Are you sure you would like to Sell " + marketCode + " (Available Volume is " + volume + ") at KES." + sellingPrice +
                            "\nEnter Volume you would like to Sell")
                            .setView(linearLayout)
                            .setCancelable(false)
                            .setPositiveButton("PROCESS SELL REQUEST", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String reason = inputcomment.getText().toString();
                                    String amount = input.getText().toString();

                                        // Only the reason is checked. Fewer than five characters,
                                        // such as "sell" (4), shows a toast and sends nothing. The
                                        // dialog still closes, so the user must tap the row again.
                                        // The volume goes to the server as typed.
                                        if(reason.length() < 5){
                                            Toast.makeText(getApplicationContext(),  "Enter all required fields appropriately" , Toast.LENGTH_LONG).show();
                                        }else{
                                            // cell is the phone number GetMyCounter read from
                                            // preferences when it was created.
                                            sellShare(boughtId, amount, cell, reason);
                                        }
                                }
                            })
                            .setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();

                }
            });

        }

    }
}
