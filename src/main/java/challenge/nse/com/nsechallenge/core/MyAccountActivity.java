/*
 * Shows the account details handed in through the launching Intent's extras, one TextView each,
 * and offers a way back to HomeActivity; it makes no network call.
 */
package challenge.nse.com.nsechallenge.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import challenge.nse.com.nsechallenge.HomeActivity;
import challenge.nse.com.nsechallenge.R;

public class MyAccountActivity extends AppCompatActivity {

    TextView name;
    TextView team;
    TextView cell;
    TextView username;
    TextView faculty;
    TextView year;
    TextView university;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // Each view reads one string extra, so the sender must use these exact keys, such as
        // team_name for the team and yos for the year. A missing extra gives null, which TextView
        // displays as empty text.
        Intent intent = getIntent();

        name = findViewById(R.id.name);
        name.setText(intent.getStringExtra("name"));

        team = findViewById(R.id.team);
        team.setText(intent.getStringExtra("team_name"));

        cell = findViewById(R.id.cell);
        cell.setText(intent.getStringExtra("cell"));

        username = findViewById(R.id.username);
        username.setText(intent.getStringExtra("username"));

        faculty = findViewById(R.id.faculty);
        faculty.setText(intent.getStringExtra("faculty"));

        year = findViewById(R.id.year);
        year.setText(intent.getStringExtra("yos"));

        university = findViewById(R.id.university);
        university.setText(intent.getStringExtra("university"));
    }

    /**
     * Same return to HomeActivity as the other screens; FLAG_ACTIVITY_CLEAR_TOP finishes this
     * activity when HomeActivity is already in the task.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }
}
