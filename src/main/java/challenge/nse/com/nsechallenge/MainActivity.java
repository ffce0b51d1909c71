/*
 * Logs a user in and opens the two registration screens. The public login checks both fields,
 * hashes the password with CommonMethods.md5 and passes cell and hash to the private login. There
 * a background task posts them to the login endpoint through RegisterClass. When the reply's
 * errCode is "0", the cell and hash are saved to the default shared preferences under "phone" and
 * "mobutu" and HomeActivity is started. Any other outcome shows the reply's errDesc, or the raw
 * reply, in a CustomDialog.
 */
package challenge.nse.com.nsechallenge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.common.CommonMethods;
import challenge.nse.com.nsechallenge.common.CustomDialog;
import challenge.nse.com.nsechallenge.login.RegisterClass;
import challenge.nse.com.nsechallenge.login.RegisterOneActivity;
import challenge.nse.com.nsechallenge.login.RegisterTwoActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the login screen, and the way into the student and non-student registrations.
 */
public class MainActivity extends AppCompatActivity {

    EditText cellET, passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cellET = findViewById(R.id.loginCell);
        passwordET = findViewById(R.id.loginPassword);
    }

    /**
     * Called from the layout on click. An empty field stops here with a toast, so no request is
     * sent, and only the hash of the password leaves this method.
     */
    public void login(View view) {
        String cell = cellET.getText().toString();
        String password = passwordET.getText().toString();
        if (cell.isEmpty() || password.isEmpty()) {
            Toast.makeText(MainActivity.this, "Enter appropriately all the required fields", Toast.LENGTH_LONG).show();
        } else {
            login(cell, CommonMethods.md5(password));
        }
    }

    public void navigatetoStudentActivity(View view) {
        startActivity(new Intent(getApplicationContext(), RegisterTwoActivity.class));
    }

    public void navigatetoNonStudentActivity(View view) {
        startActivity(new Intent(getApplicationContext(), RegisterOneActivity.class));
    }

    /**
     * The AsyncTask runs doInBackground off the main thread and runs onPreExecute and
     * onPostExecute on it, so the progress dialog, the error dialog and the activity start all
     * stay on the UI thread.
     */
    private void login(String cell, String pass) {
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(MainActivity.this, "Logging in.....Please Wait", null, true, true);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("cell", params[0]);
                data.put("pass", params[1]);
                return ruc.sendPostRequest("https://api.example/nsechallenge/api/login", data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                // errDesc starts as the raw reply so that a body that is not JSON is still shown.
                // RegisterClass answers "" on failure, which makes new JSONObject throw and leaves
                // an empty message in the dialog.
                String errDesc = s;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    errDesc = jsonObject.optString("errDesc");
                    // The code is compared as a string, so a missing errCode gives "" from
                    // optString and counts as a failure.
                    if ("0".equals(jsonObject.optString("errCode"))) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        // ShowAllCountersActivity reads "phone" back and sends it as the cell in
                        // its requests.
                        editor.putString("phone", cell);
                        editor.putString("mobutu", pass);
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Returning here skips the error dialog below, which every other path
                        // reaches.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new CustomDialog().ShowDialog(MainActivity.this, errDesc);
            }
        }

        new RegisterUser().execute(cell, pass);
    }
}
