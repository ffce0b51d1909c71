/*
 * Shows the user's share counters with a coloured current price and two totals. onCreate creates
 * the shared row list and runs GetMyCounter. That task posts the stored phone number to the
 * counter endpoint off the main thread and turns each object in the returned JSON array into a map
 * of strings. Its onPostExecute dismisses the loading dialog, binds the list through a
 * SimpleAdapter whose getView colours each row's price, and writes the summed volume value and
 * total cost. The dialog is kept on the activity so that onDestroy can close it if the screen ends
 * first.
 */
package challenge.nse.com.nsechallenge.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class ShowMyCounterActivity extends AppCompatActivity {
    private ListView lv;
    /**
     * GetMyCounter.doInBackground fills this list and onPostExecute reads it. AsyncTask orders
     * these two steps, so no lock is needed.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    // JSON Node names
    String TAG_NAME = "name";
    // Progress Dialog of GetMyCounter
    ProgressDialog pDialog;
    String TAG_COUNTER = "counter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_counter);

        mycounterList = new ArrayList<HashMap<String, String>>();


        lv = findViewById(R.id.listt);


        // execute runs onPreExecute on this thread before it returns, so pDialog is already set
        // when onCreate finishes.
        new GetMyCounter().execute();
    }

    /** Closes the loading dialog if the screen goes before the list has come back. */
    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    public void navigatetoHomeActivity(View view) {
        Intent navigatepage = new Intent(getApplicationContext(), HomeActivity.class);
        navigatepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(navigatepage);

    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetMyCounter extends AsyncTask<String, Void, Void> {

        RegisterClass ruc = new RegisterClass();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowMyCounterActivity.this);
        /**
         * Read when the task is constructed, inside onCreate. It is "" when no phone is stored,
         * and that empty value is still posted.
         */
        final String cell = sharedPreferences.getString("phone", "");


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ShowMyCounterActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("cell", cell);

            String result = ruc.sendPostRequest("https://portfolio.example/nsechallenge/api/showMyCounter", data);

            Log.e(TAG, "Response from url: " + result);
            // A null result counts as a connectivity failure. The list stays empty and both totals
            // show 0.0.
            if (result != null) {
                try {
                    JSONArray jArray = new JSONArray(result);

                    // Extract data from json and store into ArrayList
                    for (int n = 0; n < jArray.length(); n++) {
                        JSONObject json_data = jArray.getJSONObject(n);
                        // team, counter and code are required. getString throws when one is
                        // missing, the catch shows the empty-listing toast, and rows added earlier
                        // remain in the list.
                        String team = json_data.getString("team");
                        String counter = json_data.getString("counter");
                        String counter_code = json_data.getString("code");

                        String buyVal = json_data.optString("avg_price");
                        String volValue = json_data.optString("vol_value");
                        String vol = json_data.optString("vol");
                        String rtn = json_data.optString("rtn");
                        String totCost = json_data.optString("total_cost");
                        String bPrice = json_data.optString("buy_price");
                        String now = json_data.optString("now_price");

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("team", team);
                        map.put("rtn", rtn);
                        map.put("total_cost", totCost);
                        map.put("counter", counter);
                        map.put("code", counter_code);
                        // Display label joining name and code: counter "ABC" with code "X1" gives
                        // "ABC - X1". The plain code stays under the key code.
                        map.put("counter_code", counter + " - " + counter_code);
                        map.put("avg_price", buyVal);
                        map.put("vol", vol);
                        map.put("vol_value", volValue);
                        map.put("buy_price", bPrice);
                        map.put("now_price", now);
                        // adding HashList to ArrayList
                        mycounterList.add(map);

                    }


                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "listing currently empty",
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
                                "Could not Load kindly check your internet!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. In the adapter below, keys and ids pair by index, so
            // buy_price fills R.id.avg_price and total_cost fills R.id.returnvalue.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(
                    ShowMyCounterActivity.this.getApplicationContext(),
                    mycounterList,
                    R.layout.my_counter_list_item,
                    new String[]{"team", "counter_code", "buy_price","now_price","vol","vol_value","total_cost","code"},
                    new int[]{R.id.team, R.id.counter, R.id.avg_price,
                            R.id.now_price, R.id.vol,R.id.vol_value,R.id.returnvalue,R.id.code}) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // super.getView binds the row first, so the texts read below are that row's
                    // now_price and buy_price.
                    View view = super.getView(position, convertView, parent);
                    TextView textView =view.findViewById(R.id.now_price);
                    TextView textView2=view.findViewById(R.id.avg_price);

                    // Both texts must parse as doubles, so every row needs numeric now_price and
                    // buy_price. Example: a price of 12.5 against 13.0 turns red, while 13.0
                    // against 13.0 turns green. Both branches set a colour, so a recycled row
                    // never keeps the previous row's colour.
                    double n1=Double.parseDouble(textView.getText().toString());
                    double n2=Double.parseDouble(textView2.getText().toString());
                    if (n1<n2) {
                        textView.setTextColor(Color.RED);
                    }else{
                        textView.setTextColor(Color.GREEN);
                    }

                    return view;
                }
            };
            // Each row's total_cost and vol_value must parse as a double; an empty value from
            // optString throws. Example: vol_value 100 and 250.5 give 350.5.
            Double totalCost = 0.0;
            Double totolVolValue = 0.0;
            for (int i = 0; i < mycounterList.size(); i++) {
                Log.d("TAG", "at " + i + " quantity = " + mycounterList.get(i).get("quantity"));
                totalCost += Double.parseDouble(mycounterList.get(i).get("total_cost"));
                totolVolValue += Double.parseDouble(mycounterList.get(i).get("vol_value"));

                Log.d("TAG", "at " + i + " total = " + totalCost);
            }
            TextView tot = findViewById(R.id.vol_valuet);
            // "" + Double uses Double.toString, so sums of 10^7 or more show in exponent form,
            // such as "1.2E7".
            tot.setText("" + totolVolValue);

            TextView tot2 = findViewById(R.id.returnvaluet);
            tot2.setText(""+ totalCost);
            // The adapter is set after the totals, so the list appears once every row is parsed.
            lv.setAdapter(adapter);

        }

    }

}
