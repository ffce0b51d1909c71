/*
 * A registration screen that fetches agents from a web endpoint into a spinner, renders the terms
 * and payment instructions as HTML, and gathers an account, a code and an agent. onCreate launches
 * setAgs first. The task posts the saved "phone" preference off the main thread and parses the
 * JSON array reply into schoolNames1. In onPostExecute, on the main thread, it attaches that list
 * to the spinner. The accept button checks the inputs, stores them as register_* preferences and
 * opens RegisterActivity.
 */
package challenge.nse.com.nsechallenge.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.MainActivity;
import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.RegisterActivity;
import challenge.nse.com.nsechallenge.core.University;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class RegisterTwoActivity extends AppCompatActivity {

    ArrayList<University> schools = new ArrayList<University>();
    /**
     * Reset at the start of each setAgs run and filled on the worker thread. The lists are read in
     * onPostExecute on the main thread once doInBackground returns.
     */
    ArrayList<University> schools1 = new ArrayList<University>();
    ArrayList<String> schoolNames = new ArrayList<String>();
    ArrayList<String> schoolNames1 = new ArrayList<String>();
    ArrayList<String> mycounterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        TextView tv = findViewById(R.id.textView);

        // Launching before the spinner lookup is fine. onPostExecute is queued on the main thread,
        // so it runs only after onCreate finishes and setContentView has taken effect.
        new setAgs().execute();

        final Spinner spinnerAg = findViewById(R.id.spinnerAg);

        Spanned s_spanned = Html.fromHtml("By clicking the ACCEPT button below, YOU AGREE THAT YOU HAVE READ THE ACME CORP'S <br /><a href='http://www.acme.example/ke/privacy.html'>TERMS OF SERVICE AGREEMENT</a>, UNDERSTOOD IT AND AGREED TO BE BOUND BY THE TERMS OF THIS SAME AGREEMENT.");
        // Makes the anchor in the terms text react to taps; without it the link would be inert.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(s_spanned);

        final TextView textView = findViewById(R.id.textView11);

        String payment = "<p><br />Participating teams can register as a minimum of 1 student and up to a maximum of 4 students.<br />Each student will be expected to pay a registration fee of Ksh. 200 via MPESA as follows: <br /><strong><u>Payment &amp; Registration Procedure.</u></strong></p>\n" +
                "<p>Pay <strong>Ksh 200</strong> via Mpesa on your Safaricom phone as follows, got to:</p>\n" +
                "<ol>\n" +
                "<li>MPESA Menu &gt;</li>\n" +
                "<li>PAYMENT SERVICES &gt;</li>\n" +
                "<li>LIPA NA MPESA&gt;</li>\n" +
                "<li>PAYBILL &gt;</li>\n" +
                "<li>BUSINESS No. <strong>222333</strong> &gt;</li>\n" +
                "<li>ACCOUNT No <strong>Your ID / Passport No</strong> &gt;</li>\n" +
                "<li>AMOUNT <strong>Ksh 200</strong> &gt;</li>\n" +
                "<li>PIN No. &gt;</li>\n" +
                "<li>Send</li>\n" +
                "</ol>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>Wait to receive your MPESA payment confirmation sms from Safaricom.</p>\n" +
                "<p>Please ensure to take note of the Mpesa transaction code found at the beginning of this sms that you have received from Safaricom.</p>\n" +
                "<br>PLEASE INSERT YOUR REGISTRATION PAYMENT DETAILS ABOVE IN ORDER TO COMPLETE REGISTRATION.";
        Spanned myHtml= Html.fromHtml(payment);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(myHtml);

        Button login = findViewById(R.id.btnForgot);

        final EditText textAcc = findViewById(R.id.loginaccount);

        final EditText textCode = findViewById(R.id.logincode);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String account = textAcc.getText().toString();
                String code = textCode.getText().toString();
                // the agent code is the part of the selected entry before the first dash
                String agentcode = Objects.toString(spinnerAg.getSelectedItem(), "").split("-")[0];

                // Both text fields need five or more characters, so "1234" is rejected and "12345"
                // accepted. An empty spinner returns a null selection; Objects.toString turns that
                // into "", split gives [""], and agentcode is empty, so the toast appears. A label
                // such as "-Y" is rejected the same way.
                if(code.length() > 4 && account.length() > 4 && agentcode.length() > 0){

                    // setAgs reads "phone" from this same store. apply() changes the in-memory
                    // values immediately and persists them later, so later reads in this process
                    // see them.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RegisterTwoActivity.this);
                    SharedPreferences.Editor edpref = prefs.edit();

                    edpref.putString("register_account", account);
                    edpref.putString("register_code", code);
                    edpref.putString("register_agcode", agentcode);
                    edpref.apply();

                    Intent gotoForgotActivity = new Intent(getApplicationContext(), RegisterActivity.class);
                    // CLEAR_TOP finishes any activities above an existing RegisterActivity in the
                    // task rather than stacking a new copy.
                    gotoForgotActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(gotoForgotActivity);
                }
                else{

                    Toast.makeText(RegisterTwoActivity.this,"Enter appropriately all the required fields!",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * The View parameter matches the click-handler form and is ignored. Goes back to MainActivity,
     * clearing whatever sits above it in the task.
     */
    public  void  navigateBackActivity(View view) {

        Intent gotoprevActivity = new Intent(getApplicationContext(), MainActivity.class);
        gotoprevActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gotoprevActivity);
    }

    /**
     * Skips the field checks and the saving that the accept button performs.
     */
    public  void  navigatetoForwardActivity(View view) {
        Intent gotoForwardActivity = new Intent(getApplicationContext(), RegisterActivity.class);
        gotoForwardActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gotoForwardActivity);
    }




    /**
     * Its fields are initialised on the main thread when onCreate creates the task. cell is
     * therefore the "phone" preference at that time, or "" when absent.
     */
    private class setAgs extends AsyncTask<String, Void, Void> {


        RegisterClass ruc = new RegisterClass();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RegisterTwoActivity.this);
        final String cell = prefs.getString("phone", "");

        ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(RegisterTwoActivity.this);
            pDialog.setMessage("Please wait...loading registration data");
            // The back key cannot close the dialog; only onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            schools1 = new ArrayList<University>();
            schoolNames1 = new ArrayList<String>();

            HashMap<String, String> uc = new HashMap<String, String>();

            uc.put("cell", cell);

            // Executes on a worker thread with the cell number as the only form entry. A null
            // result takes the else branch below.
            String emsg = ruc.sendPostRequest("https://stf.acme.example/nsechallenge/api/showAgents", uc);

            Log.e(TAG, "Response from url: " + emsg);

            if (emsg != null) {
                try {
                    JSONArray agents = new JSONArray(emsg);

                    for (int i = 0; i < agents.length(); i++) {
                        JSONObject c = agents.getJSONObject(i);

                        University uc1 = new University();
                        // optString returns "" for a missing name or town. getString below throws
                        // on a missing agent_id_name, jumping to the catch and keeping earlier
                        // entries.
                        uc1.setName(c.optString("agent_name"));
                        uc1.setCode(c.optString("agent_town"));
                        // adding item to list
                        schools1.add(uc1);

                        // These are the spinner labels; the accept handler keeps the part before
                        // the first dash as the agent code.
                        schoolNames1.add(c.getString("agent_id_name"));

                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts need the main thread, so both error branches post them through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Check your internet connectivity", Toast.LENGTH_LONG)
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
                                "Error loading universities check your internet connectivity!", Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            // Dismiss the progress dialog



            if (pDialog.isShowing())
                pDialog.dismiss();

            // Reached whatever doInBackground did, so the spinner is rebound every time. After a
            // failure it lists only the entries gathered, possibly none.
            Spinner spinner2 = findViewById(R.id.spinnerAg);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterTwoActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, schoolNames1);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(adapter);

        }

    }
}
