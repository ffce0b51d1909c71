/*
 * Shows one survey question from the launching Intent, putting "question" in the title view and
 * turning "answer_list" into radio buttons, or showing a free-text field when it holds fewer than
 * two choices.
 */
package challenge.nse.com.nsechallenge.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import challenge.nse.com.nsechallenge.R;

public class SurveyFourActivity extends AppCompatActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_four);
        RadioGroup rg = findViewById(R.id.radioGroup);
        Intent intent = getIntent();
        TextView tvid = findViewById(R.id.quiz_question);
        EditText edit = findViewById(R.id.edit);
        tvid.setText(intent.getStringExtra("question"));
        String str = intent.getStringExtra("answer_list");
        // Splitting 'Yes','No' on "','" gives 'Yes and No'. Stripping quotes then leaves Yes and
        // No. Text without "','" gives one element, so the free-text field shows instead.
        String feed[] = str.split("','");
        if (feed.length < 2) {
            edit.setVisibility(View.VISIBLE);
        } else {

            for (int i = 0; i < feed.length; i++) {
                RadioButton button = new RadioButton(this);
                button.setText(feed[i].replace("'", ""));
                // Button ids are the choice indices 0 to n-1.
                button.setId(i);
                rg.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
