/*
 * Shows the third survey question from the launching Intent, in the same way as
 * SurveyFourActivity, with answer_list split into radio buttons or a text field. loadquestion
 * starts a local AsyncTask that posts an empty request, receives the whole survey as a JSON array,
 * and opens SurveyFourActivity with the entry at index 3. That entry's survey_id, question and
 * answer_list travel as Intent extras.
 */
package challenge.nse.com.nsechallenge.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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

public class SurveyThreeActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_three);
        RadioGroup rg = findViewById(R.id.radioGroup);
        Intent intent = getIntent();
        TextView tvid = findViewById(R.id.quiz_question);
        EditText edit = findViewById(R.id.edit);
        tvid.setText(intent.getStringExtra("question"));
        String str = intent.getStringExtra("answer_list");
        // Same split as in SurveyFourActivity: quoted choices separated by "','", with the quotes
        // stripped from each button label.
        String feed[] = str.split("','");
        if (feed.length < 2) {
            edit.setVisibility(View.VISIBLE);
        } else {

            for (int i = 0; i < feed.length; i++) {
                RadioButton button = new RadioButton(this);
                button.setText(feed[i].replace("'", ""));
                button.setId(i);
                rg.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Starts the fetch of the next question; the View argument is not used.
     */
    public void loadquestion(View V){
        Loadquestion();
    }

    private void Loadquestion(){
        class RegisterUser extends AsyncTask<String, Void, String>{

            ProgressDialog loading;

            RegisterClass ruc = new RegisterClass();


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancelable, so a back press only hides the spinner; the request still finishes.
                loading = ProgressDialog.show(SurveyThreeActivity.this,"Loading your fourth question",null,true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try{
                    JSONArray jsonArray = new JSONArray(s);

                    // Index 3 is the fourth entry. An array with fewer than four elements, or an
                    // entry missing any of the three keys, throws JSONException and shows
                    // "Error!".
                    JSONObject jsonObject = jsonArray.getJSONObject(3);
                    String survey_id = jsonObject.getString("survey_id");
                    String question = jsonObject.getString("question");
                    String answer_list = jsonObject.getString("answer_list");
                    if(survey_id != null){

                        Intent myintent = new Intent(getApplicationContext(), SurveyFourActivity.class);
                        myintent.putExtra("survey_id",survey_id);
                        myintent.putExtra("question", question);
                        myintent.putExtra("answer_list", answer_list);

                        // If SurveyFourActivity is already in the back stack, activities above it
                        // are cleared.
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }else{
                        Toast.makeText(getApplicationContext(), "loading error", Toast.LENGTH_LONG).show();

                    }

                }
                catch (JSONException e){
                    Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }


            @Override
            protected String doInBackground(String... param) {
                HashMap<String,String> data = new HashMap<String,String>();

                // The request carries no fields; the reply is read as the full survey list.
                String result = ruc.sendPostRequest("https://api.challenge-app.example/nsechallenge/api/showSurvey",data);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute();
    }
}
