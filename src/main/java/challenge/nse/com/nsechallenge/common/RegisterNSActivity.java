/*
 * Drives a registration form. On creation three background tasks fetch counties, agents and
 * professions and fill the matching spinners. The Next button checks three field lengths, posts
 * eight values to addMember, stores the whole form in default shared preferences and fetches the
 * survey questions that SurveyNSActivity receives as extras. Each fetch replaces its list fields
 * on a worker thread and hands them to a spinner adapter in onPostExecute on the main thread.
 * Under AsyncTask's default serial executor the tasks run in the order started, and the survey
 * request does not check the registration result.
 */
package challenge.nse.com.nsechallenge.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.HomeActivity;
import challenge.nse.com.nsechallenge.MainActivity;
import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.core.University;
import challenge.nse.com.nsechallenge.login.RegisterClass;
import challenge.nse.com.nsechallenge.login.RegisterTwoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class RegisterNSActivity extends AppCompatActivity {

    /**
     * Bound in onCreate after setContentView; the click listener reads their text at press time,
     * not at creation.
     */
    EditText nameET,facultyET,emailET,cellET,teamET,icET,yobET,yearET,unicodeET,schoolIDET;
    private String name,faculty,email,cell,team,agentcode,year,unicode;
    /**
     * Filled with county entries by setUnis and with profession entries by setOcc; both replace
     * it, so it holds whichever list was built last.
     */
    ArrayList<University> schools = new ArrayList<>();
    /**
     * Labels for spinnerUni, each "county_code-county", built by setUnis.
     */
    ArrayList<String> schoolNames = new ArrayList<>();
    /**
     * Labels for spinnerOcc, each "profession_code-profession", built by setOcc.
     */
    ArrayList<String> schoolNamess = new ArrayList<>();
    /**
     * Agent entries from setAgs, with the name from agent_name and the code from agent_town.
     */
    ArrayList<University> schools1 = new ArrayList<>();
    /**
     * Labels for spinnerAg, taken as they come from agent_id_name with no hyphen added.
     */
    ArrayList<String> schoolNames1 = new ArrayList<>();
    ArrayList<String> schoolNamess1 = new ArrayList<>();

    private Spinner spinnerFood;
    ArrayList<String> mycounterList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById, or the lookups below return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_ns);
        // The fetches start before the views are bound. Each task finds its spinner by id in
        // onPostExecute, which is posted to the main thread and so runs only after onCreate
        // returns.
        new setUnis().execute();
        new setAgs().execute();
        new setOcc().execute();
        nameET = findViewById(R.id.loginName);
        facultyET = findViewById(R.id.loginFaculty);
        emailET = findViewById(R.id.loginEmail);
        icET = findViewById(R.id.invitationCode);
        cellET = findViewById(R.id.loginCell);
        teamET = findViewById(R.id.loginTeamName);
        yearET = findViewById(R.id.loginYOS);
        yobET = findViewById(R.id.loginYOB);
        schoolIDET = findViewById(R.id.loginSchoolID);
        // Final so the anonymous click listener can read them.
        final Spinner spinnerAg = findViewById(R.id.spinnerAg);
        final Spinner spinnerUni = findViewById(R.id.spinnerUni);
        final Spinner spinnerOcc = findViewById(R.id.spinnerOcc);
        final Spinner spinnerGender = findViewById(R.id.spinnerGender);
        final Spinner spinnerCountry = findViewById(R.id.spinnerCountry);
        Button btnnext = findViewById(R.id.btnnext);

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Text is read on each press, so edits made after a rejected attempt count on the
                // next one.
                String nameUser = nameET.getText().toString();
                String phoneUser = cellET.getText().toString();
                String facultyUser = facultyET.getText().toString();
                String teamUser = teamET.getText().toString();
                String mailUser = emailET.getText().toString();
                String yearUser = yearET .getText().toString();
                String inviteUser = icET.getText().toString();
                String yobdUsd = yobET.getText().toString();
                String schoolIdUsd= schoolIDET.getText().toString();
                // Keeps the text before the first hyphen, e.g. "12-Name" gives "12". With nothing
                // selected, the code is empty.
                String unicodeUsd = Objects.toString(spinnerUni.getSelectedItem(), "").split("-")[0];
                // Agent labels are raw agent_id_name values, so the code is the text before their
                // first hyphen, or the whole label when it has none.
                String agentcodeUsd = Objects.toString(spinnerAg.getSelectedItem(), "").split("-")[0];
                // Occupation labels are "code-name", so "07-Teacher" yields "07".
                String occupationUsd = Objects.toString(spinnerOcc.getSelectedItem(), "").split("-")[0];
                // String.valueOf turns a missing selection into the text "null", and that is what
                // gets stored.
                String genderUser = String.valueOf(spinnerGender.getSelectedItem());
                String countryUser = String.valueOf(spinnerCountry.getSelectedItem());
                // Only three fields are checked: a name of at least 6 characters, a phone of at
                // least 7 and a team of at least 3. For example, "Alice" (5) is rejected and
                // "Alice B" (7) passes, while email, year and the rest may be empty.
                if(nameUser.length() > 5 && phoneUser.length() > 6 && teamUser.length() > 2){
                    // Only these eight values reach the server; year of birth, school ID, gender,
                    // country, occupation and invite code go only into the preferences below.
                    register(nameUser, phoneUser, facultyUser,unicodeUsd,teamUser,mailUser,yearUser,agentcodeUsd);
                    // The whole form is stored under the register_* keys plus invite_code; apply()
                    // writes asynchronously, so the click is not blocked on disk.
                    SharedPreferences pref4 = PreferenceManager.getDefaultSharedPreferences(RegisterNSActivity.this);
                    SharedPreferences.Editor editor3 = pref4.edit();
                    editor3.putString("register_name", nameUser);
                    editor3.putString("register_cell", phoneUser);
                    editor3.putString("register_unicode", unicodeUsd);
                    editor3.putString("register_team", teamUser);
                    editor3.putString("register_email", mailUser);
                    editor3.putString("register_occupation", occupationUsd);
                    editor3.putString("register_yob", yobdUsd);
                    editor3.putString("register_school", schoolIdUsd);
                    editor3.putString("register_gender", genderUser);
                    editor3.putString("register_country", countryUser);
                    editor3.putString("invite_code", inviteUser);
                    editor3.apply();
                    // Queued right after registration. It does not look at the registration
                    // response, so the survey can open even when registration fails.
                    Loadquestion1();
                }
                else{
                    // Shown when any of the three length checks fails; nothing is sent or stored.
                    Toast.makeText(RegisterNSActivity.this,"Enter appropriately all the required fields",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Public and taking a View so a layout's onClick attribute can call it. CLEAR_TOP finishes any
     * activities above an existing RegisterTwoActivity in the back stack.
     */
    public void navigateBackActivity(View view) {
        Intent ii = new Intent(getApplicationContext(), RegisterTwoActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ii);
    }

    /**
     * Same pattern as navigateBackActivity, with MainActivity as the target.
     */
    public void navigatetoMainActivity(View view) {
        Intent ii = new Intent(getApplicationContext(), MainActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ii);
    }


    /**
     * Runs a task that posts the eight values to addMember.
     */
    private void register(String nameUser,  String phoneUser, String facultyUser,String unicodeUsd,String teamUser,String mailUser,String yearUser,
                          String agentcodeUsd){
        // Local task class: onPreExecute and onPostExecute run on the main thread, and
        // doInBackground runs on a worker thread between them.
        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            RegisterClass requester  = new RegisterClass();
            String phone = emailET.toString();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Indeterminate and cancelable, so the user can close it with back while the
                // request continues; onPostExecute dismisses it either way.
                loading = ProgressDialog.show( RegisterNSActivity.this,"Registration.....Please Wait",null,true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                JSONObject json_data = null;
               super.onPostExecute(s);
               loading.dismiss();
                try {

                    // A response that is not a JSON object, such as an HTML error page, throws
                    // here and lands in the catch below.
                    json_data = new JSONObject(s);
                    // optString gives an empty string when errDesc is absent, so the success toast
                    // may be blank.
                    String errDesc = json_data.optString("errDesc");
                    // An errCode of 0 is success; any other number, or none, is a failure.
                    // errDesc is shown only on success.
                    int result = json_data.optInt("errCode", -1);
                    if(result==0){
                        Toast.makeText(getApplicationContext(),errDesc, Toast.LENGTH_LONG).show();
                        // Success opens HomeActivity; this does not stop the separately queued
                        // survey task from opening SurveyNSActivity.
                        Intent ii =new Intent(getApplicationContext(),HomeActivity.class);
                        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(ii);
                    }
                    else {
                        // Reached for a non-zero or missing errCode; the server's errDesc is not
                        // shown here.
                        Toast.makeText(getApplicationContext(),"Error in Registration", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    CustomDialog dialog = new CustomDialog();
                    Toast.makeText(getApplicationContext(),"Error in Registration", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
        }

            @Override
            protected String doInBackground(String... params) {
                // Keys are the addMember field names. The params order must match the execute call
                // that ends register; for example, params[7] is the agent code, sent as agentID.
                HashMap<String,String> datas = new HashMap<>();
                datas.put("name",params[0]);
                datas.put("cell",params[1]);
                datas.put("faculty",params[2]);
                datas.put("unicode",params[3]);
                datas.put("team",params[4]);
                datas.put("email",params[5]);
                datas.put("year",params[6]);
                datas.put("agentID",params[7]);
                // Runs on the worker thread; the returned string is handed to onPostExecute.
                String result = requester.sendPostRequest("https://api.example/nsechallenge/api/addMember",datas);
                return  result;
            }
        }
        // Argument order here sets the params indexes read in doInBackground; reordering either
        // side swaps server fields.
        new RegisterUser().execute(nameUser, phoneUser, facultyUser, unicodeUsd, teamUser, mailUser, yearUser, agentcodeUsd);
    }

    /**
     * Overload taking a View for layout onClick use. It reads unicodeET and the agentcode field
     * instead of the spinners.
     */
    public void register(View view){
        register(nameET.getText().toString(), cellET.getText().toString(), facultyET.getText().toString(),unicodeET.getText().toString(),teamET.getText().toString(),emailET.getText().toString(),yearET.getText().toString(),
                agentcode);
    }

    /**
     * Layout onClick entry point that fetches the survey without registering.
     */
    public void loadquestion(View v){
        Loadquestion1();
    }
    /**
     * Fetches the survey list and opens SurveyNSActivity with the first four questions as extras.
     * The response must be a JSON array of at least four objects, each with survey_id, question
     * and answer_list. A shorter array or a missing key throws JSONException and shows "Error!",
     * and any elements after the fourth are ignored.
     */
    private void Loadquestion1(){
        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            RegisterClass requester  = new RegisterClass();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancelable like the registration dialog; dismissed at the start of
                // onPostExecute.
                loading = ProgressDialog.show( RegisterNSActivity.this,"Loading Survey question",null,true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                 super.onPostExecute(s);
                loading.dismiss();
                try {
                         JSONArray jsonArray = new JSONArray(s);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String surveyId = jsonObject.getString("survey_id");
                            String surveyQuestion = jsonObject.getString("question");
                            String surveyAnswers = jsonObject.getString("answer_list");
                             JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                            String surveyId2 = jsonObject2.getString("survey_id");
                            String surveyQuestion2 = jsonObject2.getString("question");
                            String surveyAnswers2 = jsonObject2.getString("answer_list");

                            JSONObject jsonObject3 = jsonArray.getJSONObject(2);
                            String surveyId3 = jsonObject3.getString("survey_id");
                            String surveyQuestion3 = jsonObject3.getString("question");
                            String surveyAnswers3 = jsonObject3.getString("answer_list");

                            JSONObject jsonObject4 = jsonArray.getJSONObject(3);
                            String surveyId4 = jsonObject4.getString("survey_id");
                            String surveyQuestion4= jsonObject4.getString("question");
                            String surveyAnswers4 = jsonObject4.getString("answer_list");

                            if (surveyId != null) {
                                // The first question's extras have no suffix, and questions two to
                                // four use suffixes 2, 3 and 4. SurveyNSActivity must read the
                                // same keys.
                                Intent i = new Intent(getApplicationContext(), SurveyNSActivity.class);
                                i.putExtra("survey_id", surveyId);
                                i.putExtra("question", surveyQuestion);
                                i.putExtra("answer_list", surveyAnswers);
                                i.putExtra("survey_id2", surveyId2);
                                i.putExtra("question2", surveyQuestion2);
                                i.putExtra("answer_list2", surveyAnswers2);
                                 i.putExtra("survey_id3", surveyId3);
                                i.putExtra("question3", surveyQuestion3);
                                i.putExtra("answer_list3", surveyAnswers3);
                                i.putExtra("survey_id4", surveyId4);
                                i.putExtra("question4", surveyQuestion4);
                                i.putExtra("answer_list4", surveyAnswers4);
                                // CLEAR_TOP finishes activities above an existing
                                // SurveyNSActivity, if one is in the back stack.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), "loading error", Toast.LENGTH_LONG).show();
                            }

                } catch (JSONException e) {
                     Toast.makeText(getApplicationContext(),"Error!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
        }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> datas = new HashMap<>();
                // showSurvey is posted with no fields, so the returned questions do not depend on
                // the user's input.
                String result = requester.sendPostRequest("https://api.example/nsechallenge/api/showSurvey",datas);
                return  result;
            }
        }
        RegisterUser ru = new RegisterUser();
        ru.execute(cell);
    }



    /**
     * Loads the agent list from showAgents for the stored phone and fills spinnerAg. The phone
     * comes from the "phone" preference, and an empty cell is posted when it is absent.
     */
    private class setAgs extends AsyncTask<String, Void, Void> {
        RegisterClass requester  = new RegisterClass();
        ProgressDialog pDialog;
        /**
         * Initialised when the task is constructed in onCreate, so the preference value is the one
         * present then, not when the request is sent.
         */
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RegisterNSActivity.this);
        final String cell = pref.getString("phone", "");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog

            pDialog = new ProgressDialog(RegisterNSActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so it stays until onPostExecute. All three load tasks show one in
            // onPreExecute during execute(), so up to three dialogs are stacked at once.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Replacing the lists before the request means a failed load leaves spinnerAg empty
            // rather than showing stale entries.
            schools1 = new ArrayList<>();
            schoolNames1 = new ArrayList<>();
            HashMap<String, String> datas = new HashMap<>();
            String url = "https://api.example/nsechallenge/api/showAgents";
            datas.put("cell",cell);
            String response = requester.sendPostRequest(url,datas);
            // The full response is logged at error level on every call.
            Log.e(TAG, "Response from url: " + response);

            if (response != null) {
                try {

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        University or = new University();
                        or.setName(jsonObj.optString("agent_name"));
                        or.setCode(jsonObj.optString("agent_town"));

                        schools1.add(or);
                        // agent_name and agent_town use optString and become empty when missing,
                        // but agent_id_name uses getString. A missing one throws and ends the loop
                        // with the entries so far kept; failing at index 3, for example, leaves
                        // three labels.
                        schoolNames1.add(jsonObj.getString("agent_id_name"));

                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // A Toast must be shown from the main thread, hence runOnUiThread from this
                    // worker method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Check your internet connectivity",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                // A null response skips parsing, so the lists stay empty.
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Error loading universities check your internet connectivity!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground has finished, so it can touch views and
            // read schoolNames1 without racing the worker.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            Spinner spinners = findViewById(R.id.spinnerAg);

            // With an empty list the spinner has no selection, and the click handler's agent code
            // becomes empty.
            ArrayAdapter<String> adapters = new ArrayAdapter<String>(RegisterNSActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, schoolNames1);

            adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinners.setAdapter(adapters);

        }
    }

    /**
     * Same flow as setAgs against showProfession, filling spinnerOcc with
     * "profession_code-profession" labels.
     */
    private class setOcc extends AsyncTask<String, Void, Void> {
        RegisterClass requester  = new RegisterClass();
        ProgressDialog pDialog;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RegisterNSActivity.this);
        final String cell = pref.getString("phone", "");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog

            pDialog = new ProgressDialog(RegisterNSActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {

            // Shares schools with setUnis; whichever doInBackground runs later replaces the
            // other's list.
            schools = new ArrayList<>();
            schoolNamess = new ArrayList<>();
            HashMap<String, String> datas = new HashMap<>();
            String url = "https://api.example/nsechallenge/api/showProfession";
            datas.put("cell",cell);
            String response = requester.sendPostRequest(url,datas);
            Log.e(TAG, "Response from url: " + response);



            if (response != null) {
                try {

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        University or = new University();
                        or.setName(jsonObj.optString("profession"));
                        or.setCode(jsonObj.optString("profession_code"));
                        schools.add(or);
                        // getString is used for both keys, so a missing one throws and stops the
                        // loop while earlier labels are kept.
                        schoolNamess.add(jsonObj.getString("profession_code")+"-"+jsonObj.getString("profession"));

                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Check your internet connectivity",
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
                                "Error loading professions check your internet connectivity!",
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
            // Same adapter setup as setAgs, bound to the profession labels.
            Spinner spinners = findViewById(R.id.spinnerOcc);

            ArrayAdapter<String> adapters = new ArrayAdapter<String>(RegisterNSActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, schoolNamess);

            adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinners.setAdapter(adapters);

        }
    }


    /**
     * Same flow against showCounty, filling spinnerUni with "county_code-county" labels; the part
     * before the hyphen becomes unicode in the click handler.
     */
    private class setUnis extends AsyncTask<String, Void, Void> {
        RegisterClass requester  = new RegisterClass();
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog

            pDialog = new ProgressDialog(RegisterNSActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Field initialisers run at construction whatever their position after onPreExecute, so
         * cell is set before doInBackground.
         */
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RegisterNSActivity.this);
        final String cell = pref.getString("phone", "");

        @Override
        protected Void doInBackground(String... arg0) {

            schools = new ArrayList<>();
            schoolNames = new ArrayList<>();
            HashMap<String, String> datas = new HashMap<>();
            String url = "https://api.example/nsechallenge/api/showCounty";
            datas.put("cell",cell);
            String response = requester.sendPostRequest(url,datas);
          Log.e(TAG, "Response from url: " + response);

            if (response != null) {
                try {

                    JSONArray jsonArray = new JSONArray(response);
                    
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        University or = new University();
                        or.setName(jsonObj.optString("county"));
                        or.setCode(jsonObj.optString("county_code"));
                        schools.add(or);
                        // The click handler splits on the first hyphen, so code "12" with county
                        // "Name" gives "12-Name" and yields "12", while a code that itself
                        // contains a hyphen keeps only its first part.
                        schoolNames.add(jsonObj.getString("county_code")+"-"+jsonObj.getString("county"));

                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Check your internet connectivity",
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
                                "Error loading counties check your internet connectivity!",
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
            // Bound to spinnerUni, the spinner the click handler reads for the unicode value.
            Spinner spinners = findViewById(R.id.spinnerUni);

            ArrayAdapter<String> adapters = new ArrayAdapter<String>(RegisterNSActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, schoolNames);

            adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinners.setAdapter(adapters);

        }
    }


}
