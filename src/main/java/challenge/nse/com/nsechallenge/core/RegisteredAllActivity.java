/*
 * Lists the registered members. On creation a GetMyCounter task posts the phone number stored
 * under "phone" in the default shared preferences and parses the JSON array reply into
 * mycounterList on a background thread. It then binds that list to the ListView on the main
 * thread. Errors are reported in toasts, and any rows parsed before an error still show.
 */
package challenge.nse.com.nsechallenge.core;

import static android.content.ContentValues.TAG;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.HomeActivity;
import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredAllActivity extends AppCompatActivity {
    String TAG_NAME = "name";
    String TAG_COUNTER = "counter";

    private ListView lv;

    /**
     * One map per member with keys name, team_name, university, university_code, faculty and yos.
     * It is written in doInBackground and read in onPostExecute, which AsyncTask runs in that
     * order.
     */
    ArrayList<HashMap<String, String>> mycounterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_all);

        mycounterList = new ArrayList<HashMap<String, String>>();
        lv = findViewById(R.id.listt);

        // Each onCreate makes a fresh list and a fresh task, so a recreated screen does not show
        // rows twice.
        new GetMyCounter().execute();

    }

    /**
     * Returns to HomeActivity; with FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task
     * has the activities above it finished.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    private class GetMyCounter extends AsyncTask<String, Void, Void> {
        // Progress Dialog
        private ProgressDialog pDialog;

        RegisterClass ruc = new RegisterClass();

        /**
         * Read when the task is constructed in onCreate, on the main thread; an empty string is
         * sent if no phone is stored.
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RegisteredAllActivity.this);
        final String cell = prefs.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(RegisteredAllActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the spinner stays up until onPostExecute runs.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("cell", cell);
            String jsonStr = ruc.sendPostRequest("https://api.example/nsechallenge/api/showAllRegistered", data);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // Must be a JSON array; any other reply throws and goes to the catch.
                    JSONArray counters = new JSONArray(jsonStr);

                    // looping through all registered members
                    for (int i = 0; i < counters.length(); i++) {
                        JSONObject c = counters.getJSONObject(i);

                        // member_name, team_name and university_name are required, since a missing
                        // one throws and ends the loop at that entry. The optString fields may be
                        // absent.
                        String member = c.getString("member_name");
                        String team = c.getString("team_name");
                        String university = c.getString("university_name");
                        String universityCode = c.optString("university_code");
                        String faculty = c.optString("faculty");
                        String year = c.optString("yos");

                        // tmp hash map for a single member
                        HashMap<String, String> counter = new HashMap<>();

                        // adding each child node to HashMap key => value
                        counter.put("name", member);
                        counter.put("team_name", team);
                        // Shown as the name and code joined by a hyphen; for example,
                        // university_name Alpha with university_code 01 gives Alpha-01, and a
                        // missing code gives Alpha-.
                        counter.put("university", university+"-"+universityCode);
                        // Kept in the row but not among the adapter's keys, so it is not
                        // displayed.
                        counter.put("university_code", universityCode);
                        counter.put("faculty", faculty);
                        counter.put("yos", year);

                        // adding the member to the list
                        mycounterList.add(counter);
                    }
                } catch (final JSONException e) {
                    // Rows added before the failing entry remain and are shown; the toast, posted
                    // to the main thread, carries the parser's message.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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

            // Results travel through mycounterList rather than the return value.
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
                    R.layout.registered_list_item, new String[]{"name", "team_name","university","faculty","yos"}, new int[]{R.id.name,
                    R.id.team_name,R.id.university, R.id.faculty, R.id.yos});

            // Keys and view ids pair by position, from name to R.id.name through yos to R.id.yos;
            // an empty list leaves the ListView empty.
            lv.setAdapter(adapter);

        }

    }
}
