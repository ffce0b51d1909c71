/*
 * Shows a four-question survey whose question texts, ids and answer lists arrive as Intent extras,
 * then submits the answers with registration details kept in the default SharedPreferences.
 * onCreate fills the headings and, for each question, either builds radio buttons from the quoted
 * answer list or reveals a free-text box when the list has fewer than two entries. The Go button's
 * listener reads each group's checked button, falling back to the text box, codes gender and the
 * first answer as "1" or "2", and hands everything to register. register posts the values on a
 * background task and shows the reply in a dialog or toast. loadquestion instead fetches the
 * survey list and opens the next screen with its second entry.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.MainActivity;
import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showSurveyActivity extends AppCompatActivity {
    /**
     * Answers for the four questions; the click listener overwrites all four before anything is
     * sent, so values assigned in onCreate never reach register.
     */
    private String q1,q2,q3,q4;
    ArrayList<HashMap<String,String>> mycounterList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_survey);
        // None of these view locals is reassigned, so the anonymous click listener below can
        // capture them as effectively final.
        RadioGroup radioGroup1,radioGroup2,radioGroup3,radioGroup4;
        radioGroup1 = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);
        radioGroup3 = findViewById(R.id.radioGroup3);
        radioGroup4 = findViewById(R.id.radioGroup4);

        EditText edit, edit2, edit3,edit4;
        edit = findViewById(R.id.edit);
        edit2 = findViewById(R.id.edit2);
        edit3 = findViewById(R.id.edit3);
        edit4 = findViewById(R.id.edit4);

        /** Getting a reference to TextView of survey question*/
        Intent intent = getIntent();
        TextView question2 = findViewById(R.id.quiz_question2);
        TextView question3 = findViewById(R.id.quiz_question3);
        TextView question4 = findViewById(R.id.quiz_question4);
        TextView survey_id1 = findViewById(R.id.survey_id);
        TextView survey_id2 = findViewById(R.id.survey_id2);
        TextView survey_id3 = findViewById(R.id.survey_id3);
        TextView survey_id4 = findViewById(R.id.survey_id4);
        TextView questionTxt = findViewById(R.id.quiz_question);
        /** Setting question heading from intent */
        questionTxt.setText("1." + intent.getStringExtra("question"));
        question2.setText("2." + intent.getStringExtra("question2"));
        question3.setText("3." + intent.getStringExtra("question3"));
        question4.setText("4." + intent.getStringExtra("question4"));

        survey_id1.setText(intent.getStringExtra("survey_id"));
        survey_id2.setText(intent.getStringExtra("survey_id2"));
        survey_id3.setText(intent.getStringExtra("survey_id3"));
        survey_id4.setText(intent.getStringExtra("survey_id4"));
        /** Getting the list of answers */
        String answer_list1 = intent.getStringExtra("answer_list");
        String answer_list2 = intent.getStringExtra("answer_list2");
        String answer_list3 = intent.getStringExtra("answer_list3");
        String answer_list4 = intent.getStringExtra("answer_list4");
        /** An array with the list of all answers */
        String[] radio1 = answer_list1.split("','");
        String[] radio2 = answer_list2.split("','");
        String[] radio3 = answer_list3.split("','");
        String[] radio4 = answer_list4.split("','");
        /** Dynamically generating radio buttons */

        if(radio1.length < 2)
        {
            edit.setVisibility(View.VISIBLE);
            q1 = edit.getText().toString();
        }else{
            for (int i = 0; i < radio1.length; i++){
                RadioButton rb = new RadioButton(this);
                // Only the first question's entries go through getStatus, so with "'1','0'" the
                // buttons read YES and NO rather than the raw codes.
                rb.setText(getStatus(radio1[i].replace("'","")));
                // These ids are what getCheckedRadioButtonId returns, and the click handler looks
                // each up in its own group.
                rb.setId(i);
                radioGroup1.addView(rb,new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        if(radio2.length < 2)
        {
            edit2.setVisibility(View.VISIBLE);
            q2 = edit2.getText().toString();
        }else{
            for (int i = 0; i < radio2.length; i++){
                RadioButton rb = new RadioButton(this);

                rb.setText(radio2[i].replace("'",""));
                rb.setId(2 + i);
                radioGroup2.addView(rb,new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // A list without the "','" separator splits into one element, so, as for the first two
        // questions, a single entry shows the free-text box instead of radio buttons.
        if(radio3.length < 2)
        {
            edit3.setVisibility(View.VISIBLE);
        }else{
            for (int i = 0; i < radio3.length; i++){
                RadioButton rb = new RadioButton(this);
                rb.setText(radio3[i].replace("'",""));
                rb.setId(10 + i);
                radioGroup3.addView(rb,new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        if(radio4.length < 2)
        {
            edit4.setVisibility(View.VISIBLE);
        }else{
            for (int i = 0; i < radio4.length; i++){
                RadioButton rb = new RadioButton(this);
                rb.setText(radio4[i].replace("'",""));
                rb.setId(30 + i);
                radioGroup4.addView(rb,new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // Final aliases that the listener reads for the third and fourth boxes; edit and edit2 are
        // captured directly.
        final EditText answer3 = edit3;
        final EditText answer4 = edit4;

        /** Defining OnClickListener for the Go button */
        final Button btnGo = findViewById(R.id.go);
        btnGo.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {

                // Registration details are read at click time, so changes saved after onCreate are
                // picked up; a missing key yields the empty string, which is sent as is.
                SharedPreferences prefsData = PreferenceManager.getDefaultSharedPreferences(showSurveyActivity.this);
                String membername = prefsData.getString("register_name","");
                String cell = prefsData.getString("register_cell","");
                String faculty = prefsData.getString("register_faculty","");
                String universitycode = prefsData.getString("register_unicode","");
                String agentID = prefsData.getString("register_agcode", "");
                String teamname = prefsData.getString("register_team", "");
                String email = prefsData.getString("register_email", "");
                String yearz = prefsData.getString("register_year", "");
                String yob = prefsData.getString("register_yob", "");
                String schoolID = prefsData.getString("register_school", "");
                String gen = prefsData.getString("register_gender", "");
                String country = prefsData.getString("register_country", "");
                String accnum = prefsData.getString("register_account", "");
                String mpesatransid = prefsData.getString("register_code", "");
                String invitecode = prefsData.getString("invite_code", "");

                /** Getting the ids of the checked radio buttons */
                int selectedId = radioGroup1.getCheckedRadioButtonId();
                int selectedId2 = radioGroup2.getCheckedRadioButtonId();

                /** Getting a reference to the selected RadioButton */
                RadioButton radioButton = (RadioButton) radioGroup1.findViewById(selectedId);
                RadioButton radioButton2 = (RadioButton) radioGroup2.findViewById(selectedId2);
                RadioButton radioButton3 = (RadioButton) radioGroup3.findViewById(radioGroup3.getCheckedRadioButtonId());
                RadioButton radioButton4 = (RadioButton) radioGroup4.findViewById(radioGroup4.getCheckedRadioButtonId());

                /** Getting the selected Radio Button value, or the text box's answer when none is checked */
                q1 = radioButton == null ? edit.getText().toString() : radioButton.getText().toString();
                q2 = radioButton2 == null ? edit2.getText().toString() : radioButton2.getText().toString();
                q3 = radioButton3 == null ? answer3.getText().toString() : radioButton3.getText().toString();
                q4 = radioButton4 == null ? answer4.getText().toString() : radioButton4.getText().toString();

                String sex, stockA;

                // The match is exact and case-sensitive: only "MALE" gives "1"; any other value,
                // including an empty preference, gives "2".
                if("MALE".equals(gen))
                {
                    sex ="1";
                }else {
                    sex = "2";
                }

                // q1 holds a button label or typed text, so getStatus's "YES" or typed "YES" gives
                // "1", while "yes", "NO" or an empty answer gives "2".
                if("YES".equals(q1))
                {
                    stockA ="1";
                }else {
                    stockA = "2";
                }
                // Argument order is the contract with doInBackground's params indexes: stockA
                // lands in slot 11 and is sent as q1, and sex lands in slot 9 and is sent as
                // gender.
                register(membername, cell, faculty,universitycode,teamname,email, yearz, yob, schoolID, sex, country,
                        stockA, q2, q3, q4, mpesatransid, accnum, agentID, invitecode);


            }
        });

    }
    /** An event of OnClick pick to go to the next quiz question*/
     public void loadquestion(View view){
        // The public View-taking form lets it serve as a click handler; the request and navigation
        // happen in Loadquestion.
        Loadquestion();
    }

    /** Loading the second question and opening it */
    private void Loadquestion(){
        // onPreExecute and onPostExecute run on the UI thread around doInBackground, so the
        // progress dialog is shown before the request and dismissed before the reply is parsed.
        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The two trailing flags make the dialog indeterminate and cancelable by the user.
                loading = ProgressDialog.show( showSurveyActivity.this,"Loading your second question",null,true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                /** Extracting data from a result string */
                try {
                    // The reply must be a JSON array of at least two objects; index 1 is the
                    // second question, and a shorter array or non-array reply throws JSONException
                    // and shows the "Error!" toast.
                    JSONArray jsonArray = new JSONArray(s);

                    JSONObject json_data = jsonArray.getJSONObject(1);
                    String survey_id = json_data.getString("survey_id");
                    String question = json_data.getString("question");
                    String answer_list = json_data.getString("answer_list");

                    if(survey_id != null) {
                        Intent intent = new Intent(showSurveyActivity.this.getApplicationContext(), showSurveyTwoActivity.class);
                        intent.putExtra("survey_id",survey_id);
                        intent.putExtra("question", question);
                        intent.putExtra("answer_list",answer_list);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // instance of the target in the task instead of stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(showSurveyActivity.this.getApplicationContext(), "loading error", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(showSurveyActivity.this.getApplicationContext(),"Error!",Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }

            @Override
            protected String doInBackground(String... params) {

                HashMap<String, String> data = new HashMap<>();
                // The request carries no fields; the next screen sends the same empty request and
                // takes index 2 from its reply.
                String result = ruc.sendPostRequest("https://api.example/nsechallenge/api/showSurvey", data);

                return result;
            }
        }
        RegisterUser ru = new RegisterUser();
        ru.execute();
    }

    /**
     * Maps an answer code to a label: exactly "1" gives "YES", while any other string, such as
     * "0", "" or " 1", gives "NO".
     */
    private String getStatus(String res){
        if(res.equals("1")){
            return "YES";
        }else{
            return "NO";
        }
    }
/** Submitting the registration and answers to the server */
    private void register(String membername, final String cell, final String faculty, final String universitycode, final String teamname, String email, final String yearz, final String yob, final String schoolID, final String gen, final String country, String q1, String q2, String q3, String q4, final String mpesatransid, final String accnum, final String agentID, final String invitecode){

        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            /**
             * Each task builds its own RegisterClass, whose sendPostRequest result string is what
             * onPostExecute parses.
             */
            RegisterClass ruc = new RegisterClass();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(showSurveyActivity.this,"Registration.....Please Wait",null,true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try
                {
                    // The reply must be a JSON object; otherwise the catch below shows the raw
                    // reply after "Error in Registration".
                    JSONObject json = new JSONObject(s);
                    // optString returns "" for a missing key, so a failure without errDesc shows
                    // an empty toast.
                    String err_desc = json.optString("errDesc");
                    String member_password = json.optString("member_password");
                    // errCode 0 means the member was added. Any other value, or none, shows the
                    // server's errDesc.
                    int code = json.optInt("errCode", -1);

                    /**Error Message*/
                    if(code == 0){

                        AlertDialog.Builder builder = new AlertDialog.Builder(showSurveyActivity.this);
                        builder.setTitle("Success Message");
                        // The password comes straight from the reply and is shown even when that
                        // field is absent and empty.
                        builder.setMessage("Your registration to NSE Investiment challenge was successful\n Use password: " +member_password+ " to access your account. ");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK returns to MainActivity, clearing any activities above it in
                                // the task.
                                Intent intent = new Intent(showSurveyActivity.this.getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        Toast.makeText(showSurveyActivity.this.getApplicationContext(),"success",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(showSurveyActivity.this.getApplicationContext(), err_desc, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(showSurveyActivity.this.getApplicationContext(),"Error in Registration"+ s,Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {

                // The 19 values arrive as params 0 to 18 in the order passed to execute; each
                // index maps to one fixed request key, and fewer arguments would throw
                // ArrayIndexOutOfBoundsException here.
                HashMap<String, String> data = new HashMap<String,String>();

                data.put("membername",params[0]);
                data.put("cell",params[1]);
                data.put("faculty",params[2]);
                data.put("universitycode",params[3]);
                data.put("teamname",params[4]);
                data.put("email",params[5]);
                data.put("yos",params[6]);
                data.put("yob",params[7]);
                data.put("schoolID",params[8]);
                data.put("gender",params[9]);
                data.put("country",params[10]);
                data.put("q1",params[11]);
                data.put("q2",params[12]);
                data.put("q3",params[13]);
                data.put("q4",params[14]);
                data.put("mpesaTID",params[15]);
                data.put("mpesaAcc",params[16]);
                data.put("agentID",params[17]);
                data.put("inviteCode",params[18]);

                String result = ruc.sendPostRequest("https://api.example/nsechallenge/api/addMember",data);

                return  result;
            }
        }
        RegisterUser ru = new RegisterUser();
        // Varargs carry the values into the background thread; their position, not their name,
        // decides which request key each one fills.
        ru.execute(membername,cell,faculty,universitycode,teamname,email,yearz,yob,schoolID,gen,country,q1,q2,q3,q4,mpesatransid,accnum,agentID,invitecode);
    }
}
