/*
 * Only shows the activity_sell_bond layout and offers a way back to HomeActivity.
 */
package challenge.nse.com.nsechallenge.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import challenge.nse.com.nsechallenge.HomeActivity;
import challenge.nse.com.nsechallenge.R;

public class SellBondActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_bond);
    }

    /**
     * The public void (View) shape fits an android:onClick handler; FLAG_ACTIVITY_CLEAR_TOP
     * finishes the activities above an existing HomeActivity in the task.
     */
    public void navigatetoHomeActivity(View view){
        Intent homeIntent = new Intent(getApplicationContext(),HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }
}
