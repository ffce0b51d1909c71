package challenge.nse.com.nsechallenge;

import android.app.ProgressDialog;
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

import challenge.nse.com.nsechallenge.core.RegisteredAllActivity;
import challenge.nse.com.nsechallenge.core.University;
import challenge.nse.com.nsechallenge.core.showSurveyActivity;
import challenge.nse.com.nsechallenge.login.RegisterClass;
import challenge.nse.com.nsechallenge.login.RegisterTwoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Registration screen. It loads universities and agents into spinners, checks and saves the
 * entered fields to default shared preferences, and then fetches the survey questions.
 */
public class RegisterActivity extends AppCompatActivity {
    EditText nameET, emailET, cellET,facultyET, yobET,yearET, teamET, unicodeET, agcodeET,invitationcodeET,schoolIDET;
    ArrayList<University> schools = new ArrayList<>();
    ArrayList<University> schools1 = new ArrayList<>();
    ArrayList<String> schoolNames = new ArrayList<>();
    ArrayList<String> schoolNames1 = new ArrayList<>();
    ArrayList<String> mycounterList;
    private Spinner spinnerFood;

    private String name;
    private String cell;
    private String faculty;
    private String unicode;
    private String email;
    private String team;
    private String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Both lookups start before the views are bound. Each shows its own non-cancelable dialog
        // until its reply has been put into its spinner.
        new setUnis().execute();
        new setAgs().execute();

        nameET = findViewById(R.id.loginName);
        facultyET = findViewById(R.id.loginFaculty);
        emailET = findViewById(R.id.loginEmail);
        cellET = findViewById(R.id.loginCell);
        teamET = findViewById(R.id.loginTeamName);
        yearET = findViewById(R.id.loginYOS);
        yobET = findViewById(R.id.loginYOB);
        invitationcodeET = findViewById(R.id.invitationCode);
        schoolIDET = findViewById(R.id.loginSchoolID);

        final Spinner spinnerUni = findViewById(R.id.spinnerUni);
        final Spinner spinnerAg = findViewById(R.id.spinnerAg);
        final Spinner spinnerGender = findViewById(R.id.spinnerGender);
        final Spinner spinnerCountry = findViewById(R.id.spinnerCountry);
        Button btn_Two=findViewById(R.id.btnnext);


        btn_Two.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String nameE = nameET.getText().toString();
                String cellE = cellET.getText().toString();
                String facultyE = facultyET.getText().toString();
                String team = teamET.getText().toString();
                String email = emailET.getText().toString();
                String year = yearET.getText().toString();
                String invitecode = invitationcodeET.getText().toString();
                String yob = yobET.getText().toString();
                String schoolid = schoolIDET.getText().toString();

                String uni= Objects.toString(spinnerUni.getSelectedItem(), "");
                String ag= Objects.toString(spinnerAg.getSelectedItem(), "");
                // Entries from setUnis have the form code + "-" + name, so index 0 is the
                // university code. For example, "ABC-Some University" gives "ABC". A code that
                // itself contains a hyphen is cut at its first hyphen. With no item selected,
                // the code is empty, which the non-empty check below refuses.
                String[] uniCode = uni.split("-");
                String unicodee =uniCode[0];
                // Agent entries are the raw agent_id_name strings. The part before the first
                // hyphen is sent as the agent code, or the whole string when it has no hyphen.
                String[] agCode = ag.split("-");
                String agcode =agCode[0];

                String gender = String.valueOf(spinnerGender.getSelectedItem());
                String country = String.valueOf(spinnerCountry.getSelectedItem());



                // These checks need at least 6 characters for name, 7 for cell, 6 for faculty and
                // 3 for team, plus a non-empty university code and year. Email, year of birth,
                // school ID and invite code are not checked.
                if (nameE.length() > 5 && cellE.length() > 6 && facultyE.length() > 5
                        && unicodee.length() > 0 && team.length() > 2 && year.length() > 0){
                    //calling the method register()
                    register(nameE, cellE, facultyE, unicodee, team, email, year, agcode, invitecode);

                    // apply() writes the preferences asynchronously. The survey loading started
                    // right after does not wait for it.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).edit();
                    editor.putString("register_name", nameE);
                    editor.putString("register_cell", cellE);
                    editor.putString("register_faculty", facultyE);
                    editor.putString("register_unicode", unicodee);
                    editor.putString("register_team", team);
                    editor.putString("register_email", email);
                    editor.putString("register_year", year);
                    editor.putString("register_yob", yob);
                    editor.putString("register_school", schoolid);
                    editor.putString("register_gender", gender);
                    editor.putString("register_country", country);
                    editor.putString("invite_code", invitecode);
                    editor.apply();

                    Loadquestion1();
                }else {
                    Toast t = Toast.makeText(RegisterActivity.this, "Enter appropriately all the required fields", Toast.LENGTH_LONG);
                    t.show();
                }

            }

        });

    }

    //back to the second registration page
    public void navigateBackActivity(View view) {
        Intent backintent = new Intent(getApplicationContext(), RegisterTwoActivity.class);
        // CLEAR_TOP finishes any activities above an existing RegisterTwoActivity instead of
        // stacking a new copy on top of them.
        backintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backintent);
    }

    public void navigatetoMainActivity(View view) {
        Intent hIntent = new Intent(getApplicationContext(), MainActivity.class);
        hIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(hIntent);
    }

    public void navigatetoNameActivity(View view){
        Intent hIntent = new Intent(getApplicationContext(), RegisteredAllActivity.class);
        startActivity(hIntent);
    }

    /**
     * Runs a background task that posts the nine registration fields to addMember. On errCode 0
     * it opens HomeActivity.
     */
    private void register(String name, String cell, String faculty, String unicode, String team, String email, String year, String agcode, String invitecode) {

        //Creating the class for register async task
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();
            String ph = emailET.toString();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog can be cancelled by the user (last argument true). Cancelling only
                // hides it and does not stop the request.
                loading = ProgressDialog.show(RegisterActivity.this, "Registration.....Please Wait", null, true, true);
            }


            //this method will be running on background thread so don't update UI from here
            //do network operation here
            @Override
            protected String doInBackground(String... params) {

                //creating a hashmap object to send parameters to the web service
                HashMap<String, String> data = new HashMap<>();
                // The params indexes follow the argument order of register(): name, cell, faculty,
                // unicode, team, email, year, agent code, invite code. Reordering either side
                // changes which value goes under which key.
                data.put("name", params[0]);
                data.put("cell", params[1]);
                data.put("faculty", params[2]);
                data.put("unicode", params[3]);
                data.put("team", params[4]);
                data.put("email", params[5]);
                data.put("year", params[6]);
                data.put("agentcode", params[7]);
                data.put("inviteCode", params[8]);

                //send post request
                String result = ruc.sendPostRequest("https://api.server.example/nsechallenge/api/addMember", data);

                return result;
            }

            //this method will be run on UI thread, don't do network operation from here
            //this is where you will get the json response after sending the post request
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                String msg;
                int code;

                try {
                    // The server reply must be one JSON object. A reply that does not parse ends
                    // in the catch below.
                    JSONObject jsonObject = new JSONObject(s);
                    msg = jsonObject.optString("errDesc");
                    // A missing or non-numeric errCode gives -1, a failure.
                    code = jsonObject.optInt("errCode", -1);

                    //condition to redirect to the home page
                    if (code == 0) {
                        Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                        t.show();

                        //start activity in here
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // With CLEAR_TOP, an existing HomeActivity in the back stack comes to the
                        // front and the activities above it are finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                        t.show();
                    }
                } catch (JSONException e) {
                    Toast t = Toast.makeText(getApplicationContext(), "Error in Registration", Toast.LENGTH_LONG);
                    t.show();
                    e.printStackTrace();
                }
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(name, cell, faculty, unicode, team, email, year, agcode, invitecode);
    }

    /**
     * Click handler from the layout. It reads the university and agent codes from text fields
     * instead of the spinners used in onCreate.
     */
    public void register(View view) {
        //getting the values entered by the user
        String nameE = nameET.getText().toString();
        String cellE = cellET.getText().toString();
        String facultyE = facultyET.getText().toString();
        String unicodres = unicodeET.getText().toString();
        String agcode = agcodeET.getText().toString();
        String team = teamET.getText().toString();
        String email = emailET.getText().toString();
        String year = yearET.getText().toString();
        String invitecode = invitationcodeET.getText().toString();

        register(nameE, cellE, facultyE, unicodres, team, email, year,agcode,invitecode);
    }

    //Click Submit to run survey
    public void loadquestion(View view) {
        Loadquestion1();

    }

    //The loading of survey
    private void Loadquestion1() {
        //Creating the class for the survey loading async task
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(RegisterActivity.this, "Loading Survey question", null, true, true);
            }


            //this method will be running on background thread so don't update UI from here
            //do network operation here
            @Override
            protected String doInBackground(String... params) {

                //creating a hashmap object to send parameters to the web service
                HashMap<String, String> data = new HashMap<>();

                //send post request
                String result = ruc.sendPostRequest("https://api.server.example/nsechallenge/api/showSurvey", data);

                return result;
            }

            //this method will be run on UI thread, don't do network operation from here
            //this is where you will get the json response with the survey questions
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                try {
                    // The reply must be a JSON array with at least four objects. A shorter array
                    // makes getJSONObject throw, and the catch shows "Error!".
                    JSONArray placeJSONArray = new JSONArray(s);

                    //Getting Json object for question 1
                    JSONObject surveyobj = placeJSONArray.getJSONObject(0);
                    //extract survey_id from question 1
                    String survid = surveyobj.getString("survey_id");
                    //extract question from question 1
                    String quest = surveyobj.getString("question");
                    //extract answer_list from question 1
                    String answerslist = surveyobj.getString("answer_list");

                    //getting Json object for question 2
                    JSONObject surveyobj2 = placeJSONArray.getJSONObject(1);
                    //extract survey_id from question 2
                    String survid2 = surveyobj2.getString("survey_id");
                    //extract question from question 2
                    String quest2 = surveyobj2.getString("question");
                    //extract answer_list from question 2
                    String answerslist2 = surveyobj2.getString("answer_list");

                    //getting Json object for question 3
                    JSONObject surveyobj3 = placeJSONArray.getJSONObject(2);
                    //extract survey_id from question 3
                    String survid3 = surveyobj3.getString("survey_id");
                    //extract question from question 3
                    String quest3 = surveyobj3.getString("question");
                    //extract answer_list from question 3
                    String answerslist3 = surveyobj3.getString("answer_list");

                    //getting Json object for question 4
                    JSONObject surveyobj4 = placeJSONArray.getJSONObject(3);
                    //extract survey_id from question 4
                    String survid4 = surveyobj4.getString("survey_id");
                    //extract question from question 4
                    String quest4 = surveyobj4.getString("question");
                    //extract answer_list from question 4
                    String answerslist4 = surveyobj4.getString("answer_list");



                    // getString throws instead of returning null. A missing survey_id, question or
                    // answer_list therefore ends in the catch rather than in this else.
                    if (survid != null) {
                        //set to go to the survey activity
                        Intent intent = new Intent(getApplicationContext(), showSurveyActivity.class);
                        //pass values to next activity
                        intent.putExtra("survey_id", survid);
                        intent.putExtra("question", quest);
                        intent.putExtra("answer_list", answerslist);

                        intent.putExtra("survey_id2", survid2);
                        intent.putExtra("question2", quest2);
                        intent.putExtra("answer_list2", answerslist2);

                        intent.putExtra("survey_id3", survid3);
                        intent.putExtra("question3", quest3);
                        intent.putExtra("answer_list3", answerslist3);

                        intent.putExtra("survey_id4", survid4);
                        intent.putExtra("question4", quest4);
                        intent.putExtra("answer_list4", answerslist4);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //start activity
                        startActivity(intent);
                    }else {
                        Toast t = Toast.makeText(getApplicationContext(), "loading error", Toast.LENGTH_LONG);
                        t.show();
                    }

                } catch (JSONException e) {
                    Toast t = Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG);
                    t.show();
                    e.printStackTrace();
                }
            }
        }

        //execute the async task and passing parameters like this
        RegisterUser ru = new RegisterUser();
        ru.execute(cell);
    }

    /**
     * Loads the agent list for the stored phone number. Each agent's display string goes into
     * schoolNames1, and its name and town into a University object in schools1.
     */
    private class setAgs extends AsyncTask<String, Void, Void> {
        ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();
        /**
         * The stored "phone" is read when the task object is built, on the UI thread. It falls
         * back to "" when it was never saved.
         */
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
        final String cell = preferences.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(RegisterActivity.this);
            pDialog.setMessage("Please wait...");
            // This dialog cannot be cancelled. It stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Fresh lists are made on every run, so a failed request leaves the agent spinner
            // empty rather than holding old entries.
            schools1 = new ArrayList<>();
            schoolNames1 = new ArrayList<>();
            //creating a hashmap object to send parameters to the web service
            HashMap<String, String> data = new HashMap<>();
            data.put("cell", cell);

            // Making a request to url and getting response
            String jsonStr = ruc.sendPostRequest("https://api.server.example/nsechallenge/api/showAgents", data);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);

                    // looping through all agents
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        University uni = new University();
                        // optString gives "" for a missing field, while getString below throws and
                        // stops the loop.
                        uni.setName(c.optString("agent_name"));
                        uni.setCode(c.optString("agent_town"));

                        // adding the agent to schools1 array list
                        schools1.add(uni);
                        schoolNames1.add(c.getString("agent_id_name"));

                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // A Toast has to be shown from the UI thread, and doInBackground runs on a
                    // worker thread.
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
                                "Error loading universities check your internet connectivity!",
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
             * Updating parsed JSON data into the agent spinner
             * */
            final Spinner spinnerUni = findViewById(R.id.spinnerAg);
            // Creating adapter for spinner
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, schoolNames1);
            // Drop down layout style
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinnerUni.setAdapter(dataAdapter);

        }

    }

    /**
     * Loads the university list for the stored phone number into schools and schoolNames. It then
     * fills the university spinner.
     */
    private class setUnis extends AsyncTask<String, Void, Void> {
        ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
        final String cell = preferences.getString("phone", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(RegisterActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            // As in setAgs, the lists are rebuilt on each run. A null or unparsable reply leaves
            // the university spinner empty.
            schools = new ArrayList<>();
            schoolNames = new ArrayList<>();
            //creating a hashmap object to send parameters to the web service
            HashMap<String, String> data = new HashMap<>();
            data.put("cell", cell);

            // Making a request to url and getting response
            String jsonStr = ruc.sendPostRequest("https://api.server.example/nsechallenge/api/showUni", data);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);

                    // looping through All uni
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        University uni = new University();
                        uni.setName(c.optString("university_name"));
                        uni.setCode(c.optString("university_code"));

                        // adding University to schools array list
                        schools.add(uni);
                        // The "code-name" form built here is what onCreate splits on "-" to
                        // recover the university code.
                        schoolNames.add(c.getString("university_code") + "-" + c.getString("university_name"));

                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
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
                                "Error loading universities check your internet connectivity!",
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
             * Updating parsed JSON data into the university spinner
             * */
            Spinner spinnerUni = findViewById(R.id.spinnerUni);
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, schoolNames);
            // Drop down layout style
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinnerUni.setAdapter(dataAdapter);

        }

    }

}
