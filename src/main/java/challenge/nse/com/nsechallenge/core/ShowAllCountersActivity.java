/*
 * Fetches the market's counters and lets the user buy one. onCreate starts GetCounters, which
 * reads the saved "phone" and posts it to showAllCounters. It turns each element of the JSON array
 * into a map of code, counter, price and volume in mycounterList, then binds that list to the
 * ListView. Tapping a row opens a dialog asking for a volume. BUY passes the cell, the typed text
 * and the row's code to buyShare, whose task posts them to buyShare and, on errCode 0, opens
 * ShowMyCounterActivity.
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

/**
 * Lists every counter of the market. A row tap asks for a volume and posts a buy request for that
 * row's code.
 */
public class ShowAllCountersActivity extends AppCompatActivity {

    private ListView lv;

    /**
     * Filled by GetCounters on the background thread and read by the SimpleAdapter once
     * onPostExecute runs, so the rows are complete before they are shown.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_counters);
        mycounterList = new ArrayList<>();

        lv = findViewById(R.id.listt);

        // One fetch for each creation of the activity.
        new GetCounters().execute();
    }

    /**
     * Called from the layout on click. FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity
     * rather than stacking another one.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    /**
     * Shown over this activity with one OK button that only dismisses it. Both outcomes of a
     * purchase use it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllCountersActivity.this);
        builder.setTitle("Message");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts one buy request: cell, volume and counter code go out as cell, amt and code.
     */
    private void buyShare(String cell, String amount, String code){
        // Declared locally so its callbacks can show dialogs on this activity. A new instance is
        // created for each purchase, since an AsyncTask executes only once.
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(ShowAllCountersActivity.this, "Please Wait......", null, true, true);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try {
                    JSONObject jsonResult = new JSONObject(s);
                    String info_errDesc = jsonResult.optString("errDesc");
                    // optInt with a default of -1 turns a missing errCode into a failure, while a
                    // code of 0 or "0" counts as success. For a reply of {} the failure branch
                    // shows an empty errDesc.
                    int info_errCode = jsonResult.optInt("errCode", -1);
                    if(info_errCode == 0) { //Purchase succeeded.
                        Toast.makeText(getApplicationContext(), info_errDesc, Toast.LENGTH_LONG).show();
                        showMessage("Success in Buying Shares.");
                        Intent myCounters = new Intent(getApplicationContext(), ShowMyCounterActivity.class);
                        myCounters.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myCounters);
                    } else { //Purchase failed.
                        showMessage(info_errDesc);
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON lands here, including the "" that RegisterClass
                    // returns when the connection fails or the status is not 200.
                    showMessage("Error in Buying Shares. Check your connectivity");
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> data = new HashMap<>();
                // params arrive in the order given to execute below: cell, amount, code.
                data.put("cell", params[0]);
                data.put("amt", params[1]);
                data.put("code", params[2]);
                return ruc.sendPostRequest("https://api.stockgame.example/nsechallenge/api/buyShare", data);
            }
        }

        new RegisterUser().execute(cell, amount, code);
    }

    private class GetCounters extends AsyncTask<String, Void, Void> {
        private ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();
        /**
         * Field initialisers run when GetCounters is constructed in onCreate, so the phone saved
         * at login is read once, then. With nothing saved it is "" and is posted as such.
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ShowAllCountersActivity.this);
        final String cell = sharedPrefs.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ShowAllCountersActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            HashMap<String,String> data = new HashMap<>();
            data.put("cell", cell);

            // The reply is parsed as a JSON array of counter objects, each with code and counter
            // and, optionally, price and volume.
            String result = ruc.sendPostRequest("https://api.stockgame.example/nsechallenge/api/showAllCounters", data);
            Log.e(TAG, "Response from url: " + result);

            try {
                JSONArray jsonObj = new JSONArray(result);

                // looping through all counters
                for (int i = 0; i < jsonObj.length(); i++) {
                    JSONObject c = jsonObj.getJSONObject(i);

                    HashMap<String, String> counters = new HashMap<>();
                    // getString throws for an element without code or counter, which ends the loop
                    // in the catch below; rows added before that element stay in the list.
                    counters.put("code", c.getString("code"));
                    counters.put("counter", c.getString("counter"));
                    // optString gives "" for a missing price or volume, so such a row is still
                    // listed with blank cells.
                    counters.put("price", c.optString("price"));
                    counters.put("volume", c.optString("volume"));

                    mycounterList.add(counters);
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
                // The toast is posted to the UI thread because doInBackground runs off it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Json parsing error: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Errors are reported only by the toast above. onPostExecute still runs and binds
            // whatever rows were parsed, even an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The keys map in order to the TextViews counter, code, price and volume of
            // all_counter_list_item.
            ListAdapter adapter = new SimpleAdapter(
                    getApplicationContext(), mycounterList,
                    R.layout.all_counter_list_item, new String[] {"counter", "code", "price", "volume"},
                    new int[] {R.id.counter, R.id.code, R.id.price, R.id.volume});
            lv.setAdapter(adapter);

            // The listener is set only after the data is bound, so rows respond to taps only after
            // the fetch.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final EditText input = new EditText(getApplicationContext());
                    input.setTextColor(getResources().getColor(R.color.green));
                    input.setGravity(Gravity.CENTER);
                    // Digits only, so the volume is a whole number of shares.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setHint("Enter volume");

                    // Values are read back from the tapped row's TextViews rather than from
                    // mycounterList.
                    String counter = ((TextView) view.findViewById(R.id.counter)).getText().toString();
                    final String code = ((TextView) view.findViewById(R.id.code)).getText().toString();
                    String price = ((TextView) view.findViewById(R.id.price)).getText().toString();
                    String volume = ((TextView) view.findViewById(R.id.volume)).getText().toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllCountersActivity.this);
                    builder.setTitle("Confirm Buy Share Action");
                    builder.setMessage("Are you sure you would like to Buy " + counter + " (Available Volume is " + volume + ") at KES." + price +
                            "\nEnter Volume you would like to Buy")
                            .setView(input)
                            .setCancelable(false)
                            .setPositiveButton("BUY", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The typed volume is sent as text, as is, even when empty.
                                    // cell is the value GetCounters read when it was constructed.
                                    buyShare(cell, input.getText().toString(), code);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling only closes the dialog, and nothing is posted.
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }
}
