/*
 * Loads the counters tied to the stored phone number and lists them, and opens a volume dialog
 * when a row is tapped. onCreate creates the empty list and starts GetMyCounter. Its
 * doInBackground posts the cell value, parses the returned JSON array into one map per counter and
 * appends each map to mycounterList. onPostExecute runs on the UI thread after that work: it
 * closes the progress dialog, binds the list to the ListView through a SimpleAdapter and installs
 * the row click handler.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class BuySharesActivity extends AppCompatActivity {


    /**
     * Filled by doInBackground and read only afterwards in onPostExecute, so the worker and UI
     * threads use it in turn, never together.
     */
    ArrayList<HashMap<String, String>> mycounterList;



    private ListView lv;

    String TAG_NAME = "name";

    String TAG_COUNTER= "counter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_counter);


        mycounterList = new ArrayList<HashMap<String, String>>();
        lv = findViewById(R.id.listt);

        // Calling async task to get json
        new GetMyCounter().execute();
    }


    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetMyCounter extends AsyncTask<String, Void, Void> {

        private ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();

        /**
         * Field initializers run when the task is constructed in onCreate, so the phone value is
         * read once on the UI thread before execution starts. An unset phone key posts an empty
         * cell.
         */
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BuySharesActivity.this);
        final String cell = prefs.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(BuySharesActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            final HashMap<String, String> nsedata = new HashMap<>();

            nsedata.put("cell", cell);

            String jsonStr = ruc.sendPostRequest("https://app-backend.example/nsechallenge/api/showMyCounter", nsedata);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response skips parsing and leaves the list empty. Toasts go through
            // runOnUiThread because this method runs on a worker thread.
            if (jsonStr != null) {
                try {
                    JSONArray cs = new JSONArray(jsonStr);

                    // looping through all counters
                    for (int i = 0; i < cs.length(); i++) {
                        JSONObject c = cs.getJSONObject(i);

                        // team, counter and code are required: getString throws for a missing key
                        // and ends the loop, keeping any entries already added. The other three
                        // use optString and become empty strings when absent.
                        String team = c.getString("team");
                        String counter = c.getString("counter");
                        String code = c.getString("code");
                        String avg_price = c.optString("avg_price");
                        String vol_value = c.optString("vol_value");
                        String vol = c.optString("vol");


                        HashMap<String, String> ins = new HashMap<>();

                        ins.put("team", team);
                        ins.put("counter", counter);
                        ins.put("code", code);
                        // The combined label shown in the row's counter view; for example, counter
                        // ABC with code 12 gives ABC - 12.
                        ins.put("counter_code", counter+" - "+code);
                        ins.put("avg_price", avg_price);
                        ins.put("vol", vol);
                        ins.put("vol_value", vol_value);


                        // adding counter to counter list
                        mycounterList.add(ins);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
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
                                Toast.LENGTH_LONG)
                                .show();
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
            SimpleAdapter adapter = new SimpleAdapter(
                    getApplicationContext(), mycounterList,
                    R.layout.my_counter_list_item, new String[]{"team", "counter_code", "avg_price", "vol", "vol_value"},
                    new int[]{R.id.team, R.id.counter, R.id.avg_price, R.id.vol, R.id.vol_value});

            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    EditText edittext = new EditText(getApplicationContext());
                    edittext.setTextColor(getResources().getColor(R.color.green));

                    // Values are read back from the tapped row's views rather than from
                    // mycounterList, so counter holds the combined counter_code text.
                    String counter = ((TextView) view.findViewById(R.id.counter)).getText().toString();
                    String vol = ((TextView) view.findViewById(R.id.vol)).getText().toString();
                    String avg_price = ((TextView) view.findViewById(R.id.avg_price)).getText().toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(BuySharesActivity.this);
                    builder.setTitle("Confirm Sell Share Action");
                    builder.setMessage("Are you sure you would like to Buy "+counter + " (Available Volume is "+vol+") at KES."+avg_price+"\n" +
                            "Enter Volume you would like to Sell")
                            .setView(edittext)
                            .setCancelable(false)
                            .setPositiveButton("BUY", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog, and the typed volume is
                                // discarded.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            });
        }

    }

    /**
     * Same return path as in BuyBondActivity: it clears the activities above an existing
     * HomeActivity in the task.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

}
