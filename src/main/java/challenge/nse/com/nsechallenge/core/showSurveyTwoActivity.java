/*
 * Shows one survey question from Intent extras and builds a radio button for each entry of its
 * quoted answer list. When loadquestion is invoked, a background task requests the survey list,
 * takes the third entry and opens SurveyThreeActivity with its id, question and answer list,
 * showing a toast if the reply cannot be parsed. Only the question and answer_list extras are read
 * here.
 */
package challenge.nse.com.nsechallenge.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.R;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showSurveyTwoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_survey_two);
        /** Getting a reference to the RadioGroup of survey two activity xml layout file */
        RadioGroup radioGroup = findViewById(R.id.radioGroup);

        Intent intent = getIntent();
        /** Getting a reference to TextView of second question */
        TextView questionTxt = findViewById(R.id.quiz_question);
        /** Setting question heading from intent */
        questionTxt.setText(intent.getStringExtra("question"));
        /** Getting the list of answers */
        String answer_list = intent.getStringExtra("answer_list");
        /** An array with the list of all answers */
        String[] radio = answer_list.split("','");
        /** Dynamically generating radio buttons */
        if(radio.length != 0)
        {
            for (int i = 0; i < radio.length; i++){
                RadioButton rb = new RadioButton(this);
                rb.setText(radio[i].replace("'",""));
                // Ids run from 0 within this group, so getCheckedRadioButtonId would return the
                // entry's position in the list.
                rb.setId(i);
                radioGroup.addView(rb,new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void loadquestion(View view){
        Loadquestion();
    }

    /** Loading the third question and opening it */
    private void Loadquestion(){
        // Same three-step task as the previous screen: progress dialog, empty request off the UI
        // thread, then parse and navigate.
        class RegisterUser extends AsyncTask<String,Void,String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show( showSurveyTwoActivity.this,"Loading your third question",null,true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();

                // converting the string to json array object

                try {
                    JSONArray jsonArray = new JSONArray(s);

                    // Index 2 is the third question, so the reply must be a JSON array of at least
                    // three objects; otherwise JSONException leads to the "Error!" toast.
                    JSONObject json_data = jsonArray.getJSONObject(2);
                    String survey_id = json_data.getString("survey_id");
                    String question = json_data.getString("question");
                    String answer_list = json_data.getString("answer_list");

                    if(survey_id != null) {
                        Intent intent = new Intent(showSurveyTwoActivity.this.getApplicationContext(), SurveyThreeActivity.class);
                        intent.putExtra("survey_id",survey_id);
                        intent.putExtra("question", question);
                        intent.putExtra("answer_list",answer_list);
                        // The next screen receives the same three extra keys this screen was
                        // opened with, so the chain can continue with the same layout of data.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(showSurveyTwoActivity.this.getApplicationContext(), "loading error", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(showSurveyTwoActivity.this.getApplicationContext(),"Error!",Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }



            }

            @Override
            protected String doInBackground(String... params) {

                HashMap<String, String> data = new HashMap<>();

                // The request carries no fields; which question opens next depends only on the
                // array index chosen in onPostExecute.
                String result = ruc.sendPostRequest("https://api.example/nsechallenge/api/showSurvey",data);

                return result;
            }
        }
        RegisterUser ru = new RegisterUser();
        ru.execute();
    }
}
