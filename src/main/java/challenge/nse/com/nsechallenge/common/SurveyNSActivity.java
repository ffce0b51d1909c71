/*
 * Shows a four-question survey built from intent extras and submits the answers, together with
 * stored registration details, as a new member. onCreate sets each question's text and id, then
 * turns each quoted, comma-separated answer list into radio buttons, or shows a free-text field
 * when the list has fewer than two entries. Nothing is sent until the go button is pressed. Its
 * handler reads the registration values from default shared preferences, takes each answer from
 * the checked button or the text field, and hands everything to register. register posts the data
 * on a background AsyncTask and, on an error code of 0, shows the returned password and then
 * returns to MainActivity. Loadquestion is a separate path that fetches the survey list and opens
 * showSurveyTwoActivity with the entry at index 1.
 */
package challenge.nse.com.nsechallenge.common;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.MainActivity;
import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.core.showSurveyTwoActivity;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyNSActivity extends AppCompatActivity {
    ArrayList<HashMap<String, String>> mycounterList;
    /**
     * Hold the four answers sent to register. They are only settled when the go handler assigns
     * all four just before that call.
     */
    private String q1, q2, q3, q4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_survey);

        final RadioGroup radioGroup = findViewById(R.id.radioGroup);
        final RadioGroup radioGroup2 = findViewById(R.id.radioGroup2);
        final RadioGroup radioGroup3 = findViewById(R.id.radioGroup3);
        final RadioGroup radioGroup4 = findViewById(R.id.radioGroup4);

        final EditText edit = findViewById(R.id.edit);
        final EditText edit2 = findViewById(R.id.edit2);
        final EditText edit3 = findViewById(R.id.edit3);
        final EditText edit4 = findViewById(R.id.edit4);

        Intent intent = getIntent();
        TextView question2 = findViewById(R.id.quiz_question2);
        TextView question3 = findViewById(R.id.quiz_question3);
        TextView question4 = findViewById(R.id.quiz_question4);
        TextView surveyID = findViewById(R.id.survey_id);
        TextView surveyID2 = findViewById(R.id.survey_id2);
        TextView surveyID3 = findViewById(R.id.survey_id3);
        TextView surveyID4 = findViewById(R.id.survey_id4);


        TextView question = findViewById(R.id.quiz_question);
        // Each question is numbered by prefixing its digit. A missing extra concatenates as the
        // text null after the prefix.
        question.setText("1." + intent.getStringExtra("question"));
        question2.setText("2." + intent.getStringExtra("question2"));
        question3.setText("3." + intent.getStringExtra("question3"));
        question4.setText("4." + intent.getStringExtra("question4"));

        // These ids are only displayed; nothing in this class reads them back on submit.
        surveyID.setText(intent.getStringExtra("survey_id"));
        surveyID2.setText(intent.getStringExtra("survey_id2"));
        surveyID3.setText(intent.getStringExtra("survey_id3"));
        surveyID4.setText(intent.getStringExtra("survey_id4"));


        String answer = intent.getStringExtra("answer_list");
        String answer2 = intent.getStringExtra("answer_list2");
        String answer3 = intent.getStringExtra("answer_list3");
        String answer4 = intent.getStringExtra("answer_list4");

        // Each list is expected as quoted values joined by ','. Splitting on that three-character
        // separator leaves one stray quote on the first and last entries, which the replace calls
        // below strip: 'Red','Blue' splits into 'Red and Blue' and ends as Red and Blue. All four
        // answer_list extras must be present, since split on a null string throws a
        // NullPointerException.
        String[] ansList = answer.split("','");
        String[] ansList2 = answer2.split("','");
        String[] ansList3 = answer3.split("','");
        String[] ansList4 = answer4.split("','");

        // Fewer than two entries, such as a list with no separator in it, leaves nothing to choose
        // between, so the free-text field is shown instead of buttons.
        if(ansList.length<2) {
            edit.setVisibility(View.VISIBLE);
            // This only gives q1 a first value from the field as it is at creation; the go handler
            // overwrites it on every press.
            q1 = edit.getText().toString();
        } else {
            for (int i = 0; i < ansList.length; i++) {
                RadioButton rdi = new RadioButton(this);
                // Question 1 labels are not shown as written: getStatus turns an entry of exactly
                // 1 into YES and anything else into NO, so '1','0' produces buttons YES and NO.
                rdi.setText(getStatus(ansList[i].replace("'","")));
                // Button ids start at 0 for question 1, 2 for question 2, 10 for question 3 and 30
                // for question 4. The submit handler looks each checked id up in its own group.
                rdi.setId(i);
                radioGroup.addView(rdi,
                        new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT));

            }
        }


        if(ansList2.length<2) {
            edit2.setVisibility(View.VISIBLE);
            q2 = edit2.getText().toString();
        } else {
            for (int i = 0; i < ansList2.length; i++) {
                RadioButton rdi = new RadioButton(this);
                // Questions 2 to 4 show their entries verbatim once the quotes are removed.
                rdi.setText(ansList2[i].replace("'",""));
                rdi.setId(2+i);
                radioGroup2.addView(rdi,
                        new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT));

            }
        }

        // Like questions 1 and 2, questions 3 and 4 switch to a free-text field when the list
        // yields fewer than two options. For example, an empty string splits into one empty entry.
        if(ansList3.length<2) {
            edit3.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < ansList3.length; i++) {
                RadioButton rdi = new RadioButton(this);
                rdi.setText(ansList3[i].replace("'",""));
                rdi.setId(10+i);
                radioGroup3.addView(rdi,
                        new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT));

            }
        }

        if(ansList4.length<2) {
            edit4.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < ansList4.length; i++) {
                RadioButton rdi = new RadioButton(this);
                rdi.setText(ansList4[i].replace("'",""));
                rdi.setId(30+i);
                radioGroup4.addView(rdi,
                        new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT));

            }
        }

        // These are aliases of the same views as edit3 and edit4, read by the anonymous listener
        // for answers three and four.
        final EditText answer_3 = edit3;
        final EditText answer_4 = edit4;

        Button go = findViewById(R.id.go);
    go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration details are read at click time, not at creation, and each falls
                // back to an empty string when its key was never stored.
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(SurveyNSActivity.this);
                String name = prefs.getString("register_name", "");
                String cell = prefs.getString("register_cell", "");
                String occupation = prefs.getString("register_occupation", "");
                String unicode = prefs.getString("register_unicode", "");
                String agcode = prefs.getString("register_agcode", "");
                String team = prefs.getString("register_team", "");
                String email = prefs.getString("register_email", "");
                String yob = prefs.getString("register_yob", "");
                String school = prefs.getString("register_school", "");
                String gender = prefs.getString("register_gender", "");
                String country = prefs.getString("register_country", "");
                String account = prefs.getString("register_account", "");
                String code = prefs.getString("register_code", "");
                String invite_code = prefs.getString("invite_code","");

                // Each answer is the label of its group's checked radio button or, with none
                // checked, the text of its free-text field.
                int valueOfRB1 = radioGroup.getCheckedRadioButtonId();
                int valueOfRB2 = radioGroup2.getCheckedRadioButtonId();

                RadioButton radioSexButton = radioGroup.findViewById(valueOfRB1);
                RadioButton radioSexButton2 = (RadioButton) radioGroup2.findViewById(valueOfRB2);
                RadioButton radioButton3 = (RadioButton) radioGroup3.findViewById(radioGroup3.getCheckedRadioButtonId());
                RadioButton radioButton4 = (RadioButton) radioGroup4.findViewById(radioGroup4.getCheckedRadioButtonId());

                // A null button falls back to the text field. For example, with nothing checked in
                // group three, q3 is whatever edit3 holds, whether or not that field was made
                // visible.
                q1 = radioSexButton == null ? edit.getText().toString() : radioSexButton.getText().toString();
                q2 = radioSexButton2 == null ? edit2.getText().toString() : radioSexButton2.getText().toString();
                q3 = radioButton3 == null ? answer_3.getText().toString() : radioButton3.getText().toString();
                q4 = radioButton4 == null ? answer_4.getText().toString() : radioButton4.getText().toString();

                String firstAnswer = q1;
                // The argument order must match register's parameters, which in turn fixes each
                // value's index in doInBackground. The stored code and account fill the fifth and
                // sixth parameters, and unicode, occupation and agcode become countycode,
                // professioncode and agentID.
                register(name, cell, email, team, code, account, gender, yob, country, q1, q2, q3, q4, unicode, occupation, agcode, invite_code);
            }
        });

    }

    /**
     * Maps an answer code to a label by exact string match: only 1 gives YES, and every other
     * value, such as 0 or 2, gives NO.
     */
    private String getStatus(String id) {
        if(id.equals("1")){
            return "YES";
        } else {
            return "NO";
        }
    }

    /**
     * Has the public single-View signature that an XML onClick attribute requires. It ignores the
     * view and starts the fetch.
     */
    public void loadquestion(View v) {
        Loadquestion();
    }

    // Method to load second question when clicked
    private void Loadquestion() {
        // Declared locally so each call builds and runs a fresh instance, because an AsyncTask can
        // execute only once.
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Indeterminate and cancelable, so back dismisses the spinner, but the request
                // keeps running and onPostExecute still runs.
                loading = ProgressDialog.show(SurveyNSActivity.this, "Loading your second question", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try {
                    // The body must be a JSON array with at least two objects. A non-array body, a
                    // shorter array or a missing field throws JSONException and shows the Error!
                    // toast instead of opening the next screen.
                    JSONArray survey = new JSONArray(s);

                    JSONObject obj = survey.getJSONObject(1);
                    String survey_id = obj.getString("survey_id");
                    String question = obj.getString("question");
                    String answer_list = obj.getString("answer_list");

                    if (survey_id != null) {
                        // Only survey_id, question and answer_list are passed to the one-question
                        // screen. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
                        // existing instance in the task.
                        Intent i = new Intent(getApplicationContext(), showSurveyTwoActivity.class);
                        i.putExtra("survey_id", survey_id);
                        i.putExtra("question", question);
                        i.putExtra("answer_list", answer_list);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "loading error", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // No form fields are posted; the request is sent with an empty map.
                final HashMap<String, String> sdata = new HashMap<>();

                String result = ruc.sendPostRequest("https://app-backend.example/nsechallenge/api/showSurvey", sdata);
                return result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute();

    }


    /**
     * Runs member creation off the UI thread. The seventeen values go to execute by position and
     * are read back by index in doInBackground, so adding or reordering a field means changing the
     * parameter list, the execute call and the indexes together.
     */
    private void register( String name, String cell, String email, String team, String mpesaTID, String mpesaAcc, String gender, String yob, String country, String q1, String q2, String q3, String q4, String countycode, String professioncode, String agentID, String invitecode) {
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(SurveyNSActivity.this, "Registration.....Please Wait", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try {
                    JSONObject obj = new JSONObject(s);
                    String errDesc = obj.optString("errDesc");
                    // With the -1 default, a missing or non-numeric errCode counts as failure, and
                    // only 0 shows the success dialog. errDesc and member_password become empty
                    // strings when absent.
                    int errCode = obj.optInt("errCode", -1);
                    String memberPassword = obj.optString("member_password");

                    if (errCode == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SurveyNSActivity.this);
                        builder.setTitle("Success Message");
                        builder.setMessage("Your registration to NSE Investiment challenge was successful\n Use password: "+memberPassword+" to access your account. ");
                        // OK returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
                        // the activities above an existing MainActivity in the task, this survey
                        // included.
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        });
                        builder.create().show();
                    } else {
                        // Failure shows the server's errDesc exactly as received, which is blank
                        // when the response has no such field.
                        Toast.makeText(getApplicationContext(), errDesc, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object lands here, after the progress dialog has
                    // already been dismissed.
                    Toast.makeText(getApplicationContext(), "Error in Registration",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Indexes 0 to 16 follow the execute argument order exactly, so a shorter argument
                // list would throw ArrayIndexOutOfBoundsException here on the worker thread.
                final HashMap<String, String> data = new HashMap<>();
                data.put("membername", params[0]);
                data.put("cell", params[1]);
                data.put("email", params[2]);
                data.put("teamname", params[3]);
                data.put("mpesaTID", params[4]);
                data.put("mpesaAcc", params[5]);
                data.put("gender", params[6]);
                data.put("yob", params[7]);
                data.put("country", params[8]);

                // The four survey answers travel under the keys q1 to q4.
                data.put("q1", params[9]);
                data.put("q2", params[10]);
                data.put("q3", params[11]);
                data.put("q4", params[12]);

                data.put("countycode", params[13]);
                data.put("professioncode", params[14]);

                data.put("agentID", params[15]);
                data.put("inviteCode", params[16]);

                String result = ruc.sendPostRequest("https://app-backend.example/nsechallenge/api/addMember", data);

                return result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(name, cell, email, team, mpesaTID, mpesaAcc, gender, yob, country, q1, q2, q3, q4, countycode, professioncode, agentID, invitecode);
    }

}
