/*
 * Home dashboard screen of the trading game. It reads the stored phone number, then fetches the
 * business-day flag and the dashboard totals in background tasks and fills six text views with
 * them. The navigation drawer and the dashboard buttons either open other screens or start more
 * one-shot server calls: balance, rank, account and password change. Each call is a local
 * AsyncTask that posts the cell number and parses the JSON reply on the UI thread. The tasks share
 * state only through the default SharedPreferences. check writes "bis_status", and every trading
 * entry point reads it and opens trading only on 0. changepass writes "mobutu", which logout
 * blanks.
 */
package challenge.nse.com.nsechallenge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import challenge.nse.com.nsechallenge.common.CommonMethods;
import challenge.nse.com.nsechallenge.core.FixedDepositActivity;
import challenge.nse.com.nsechallenge.core.HeadlineActivity;
import challenge.nse.com.nsechallenge.core.LoanActivity;
import challenge.nse.com.nsechallenge.core.MyAccountActivity;
import challenge.nse.com.nsechallenge.core.SellSharesActivity;
import challenge.nse.com.nsechallenge.core.ShareIndexActivity;
import challenge.nse.com.nsechallenge.core.ShowAllBondActivity;
import challenge.nse.com.nsechallenge.core.ShowAllCountersActivity;
import challenge.nse.com.nsechallenge.core.ShowMyBondsActivity;
import challenge.nse.com.nsechallenge.core.ShowMyCounterActivity;
import challenge.nse.com.nsechallenge.core.ShowMyInviteActivity;
import challenge.nse.com.nsechallenge.login.RegisterClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Every server call here is keyed by the "phone" preference. The local tasks receive it as their
 * execute argument, while GetMyDash reads it itself when it is constructed.
 */
public class HomeActivity extends AppCompatActivity {

    private ListView lv;
    /**
     * Dashboard value views, written only by showMyDash, and only after its reply parses and
     * equities is non-empty. Until then they keep whatever text the layout gives them.
     */
    private TextView eq,ln,fd,bn,bal,por;
    /**
     * Collects the rows built by GetMyDash, one map of six dashboard strings per successful fetch.
     */
    ArrayList<HashMap<String, String>> mycounterList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        lv = findViewById(R.id.listt);
        eq = findViewById(R.id.equities);
        ln = findViewById(R.id.loans);
        fd = findViewById(R.id.fixeddeposits);
        bn = findViewById(R.id.bonds);
        bal = findViewById(R.id.balance);
        por = findViewById(R.id.portifoliovalue);
        setSupportActionBar(toolbar);
        // Clearing the title keeps the activity label off the toolbar.
        getSupportActionBar().setTitle(null);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // "phone" is the only user key read here. It is held in a final local so the drawer
        // listener and the dialogs below can capture it.
        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(this);
        final String name = settings.getString("phone","");
        // Both tasks start here. On AsyncTask's default serial executor they run one after the
        // other, so the business-day request finishes before the dashboard request starts; each
        // shows its own cancellable spinner. A trading tap made before check finishes reads
        // whatever "bis_status" was stored earlier, or the default 1 (closed) if none was stored.
        check(name);
        showMyDash(name);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle must be the drawer listener so its icon follows the drawer as it slides.
        // syncState then sets the icon to match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The drawer header is inflated separately, so its label must be found through
        // getHeaderView(0) rather than the activity's own findViewById.
        View navHeaderView = navigationView.getHeaderView(0);
        TextView loggedInAs = navHeaderView.findViewById(R.id.namexd);
        // The header label shows the stored phone value after a fixed prefix.
        loggedInAs.setText("Logged in as: " + name);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle navigation view item clicks here.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                // Read on every click rather than once, so a value that check writes after
                // onCreate is still seen. An unset key defaults to 1, and only 0 unlocks trading.
                Integer sta = pref.getInt("bis_status", 1);
                int id = item.getItemId();

                if (id == R.id.nav_account) {
                    // The network-backed items only start their task here. The result arrives
                    // later as a dialog, toast or new screen from onPostExecute.
                    showMyAccount(name);

                } else if (id == R.id.nav_my_cash_balance) {
                    checkBalance(name);

                } else if (id == R.id.nav_help) {
                    // Only the button labelled "YES" launches the browser; the other button just
                    // dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Message");
                    builder.setMessage("Would You like to be redirected to our online help support?");
                    builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stockgame.example/help/"));
                            startActivity(browserIntent);
                        }
                    });
                    builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (id == R.id.nav_my_ranking) {
                    showMyRanking(name);

                } else if (id == R.id.nav_logout) {
                    // Logout blanks only "mobutu" and opens MainActivity. "phone" stays stored,
                    // and this activity is not finished in this branch.
                    SharedPreferences pref3 = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                    SharedPreferences.Editor editor = pref3.edit();
                    editor.putString("mobutu", "");
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);

                } else if (id == R.id.nav_invite) {
                    Intent intent = new Intent(getApplicationContext(), ShowMyInviteActivity.class);
                    startActivity(intent);
                }
                else if (id == R.id.nav_my_counter) {
                    Intent intent = new Intent(getApplicationContext(), ShowMyCounterActivity.class);
                    // NO_HISTORY keeps the counter screen off the back stack once the user leaves
                    // it. finish() removes this dashboard as well, so Back from that screen does
                    // not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
                else if (id == R.id.nav_all_counter) {
                    // Example: a "bis_status" of 0 opens the full counter list. A value of 1 (off
                    // day), 2 (unknown status) or an unset key shows the closed-market toast and
                    // dialog instead.
                    if(sta==0) {

                        Intent intent = new Intent(getApplicationContext(), ShowAllCountersActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // A closed market gets both a long toast and a dialog that states the
                        // trading hours.
                        Toast.makeText(getApplicationContext(), "Market Closed Trading Not Allowed", Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Message");
                        builder.setMessage("Trading Options Not Available Market is Open Between 9:00-15:00 weekdays");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else if (id == R.id.nav_all_universities) {

                    // The change-password form is built in code: two inputs with a centred label
                    // between them, stacked vertically and set as the dialog's custom view.
                    final EditText oldPasswordInput = new EditText(getApplicationContext());
                    oldPasswordInput.setTextColor(getResources().getColor(R.color.green));
                    oldPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                    oldPasswordInput.setGravity(Gravity.CENTER);
                    oldPasswordInput.setHint("Old Password");
                    TextView newPasswordLabel = new TextView(getApplicationContext());
                    newPasswordLabel.setTextColor( getResources().getColor(R.color.green));
                    newPasswordLabel.setGravity(Gravity.CENTER);
                    newPasswordLabel.setText("New Password");

                    final EditText newPasswordInput = new EditText(getApplicationContext());
                    newPasswordInput.setTextColor(getResources().getColor(R.color.green));
                    newPasswordInput.setGravity(Gravity.CENTER);
                    newPasswordInput.setHint("New Password");
                    newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

                    LinearLayout layout = new LinearLayout(HomeActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(oldPasswordInput);
                    layout.addView(newPasswordLabel);
                    layout.addView(newPasswordInput);

                    AlertDialog.Builder builderd = new AlertDialog.Builder(HomeActivity.this);
                    builderd.setTitle("Change password");
                    builderd.setMessage("Enter your current password");
                    builderd.setView(layout);
                    // "Update" sits in the negative slot and "Cancel" in the positive one; only
                    // Update sends anything.
                    builderd.setNegativeButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String oldPassword = oldPasswordInput.getText().toString();
                            String newPassword = newPasswordInput.getText().toString();

                            // The old entry needs at least 3 characters and the new one at least
                            // 4. Example: "abc" with "abcd" passes, and both are passed through
                            // CommonMethods.md5 before sending. "ab" hits the first toast, and
                            // "abc" with "abc" hits the second. Only one toast shows, because the
                            // old entry is tested first.
                            if(oldPassword.length()>2 && newPassword.length()>3){

                                // AlertDialog buttons close the dialog when pressed, so a
                                // too-short entry means picking the drawer item again to retry.
                                changepass(name,CommonMethods.md5(oldPassword),CommonMethods.md5(newPassword));
                            } else if(oldPassword.length()<=2){
                                Toast.makeText(HomeActivity.this, "less characters enterred",Toast.LENGTH_LONG).show();
                            } else if(newPassword.length()<=3){
                                Toast.makeText(HomeActivity.this, "less characters enterred",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builderd.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertd = builderd.create();
                    alertd.show();
                }
                // Every branch ends up here, so the drawer closes after any selection, including
                // ones that started another screen. Returning true marks the item as handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }

        });

    }

    /**
     * One click handler for the dashboard buttons, switching on the clicked view's id; an unlisted
     * id does nothing. The View parameter lets it be bound as a click handler.
     */
    public void onButtonClicker(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once per click. As in the drawer, only 0 lets the trading cases open their screens.
        Integer sta = pref.getInt("bis_status", 1);

        switch (v.getId()) {

            case R.id.blog:
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("Message");
                builder.setMessage("Would You like to be redirected to our Blog?");
                builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stockgame.example/GenForum2019/"));
                        startActivity(browserIntent);
                    }
                });
                builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.headline:
                // i is declared in this case and reused by the later cases, because a switch body
                // shares one scope. Each later case assigns it before using it.
                Intent i = new Intent();
                i.setClass(HomeActivity.this,HeadlineActivity.class);
                startActivity(i);
                break;

            case R.id.index:
                i = new Intent();
                i.setClass(HomeActivity.this, ShareIndexActivity.class);
                startActivity(i);
                break;

            case R.id.research:
                // Each of the three buttons opens a different research page in the browser.
                AlertDialog.Builder builderq = new AlertDialog.Builder(HomeActivity.this);
                builderq.setTitle("Message");
                builderq.setMessage("Would You like to be redirected to our Market Research?");
                builderq.setNegativeButton("myStocks! Portal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.mystocks.co.ke"));
                        startActivity(browserIntent);
                    }
                });
                builderq.setPositiveButton("kenyainvestor.com", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://kenyainvestor.com"));
                        startActivity(browserIntent);
                    }
                });
                builderq.setNeutralButton("Smart Youth Research", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stockgame.example/research.html"));
                        startActivity(browserIntent);
                    }
                });
                AlertDialog alertd	= builderq.create();
                alertd.show();

                break;
            case R.id.main_btn_buy_shares:
                // Buying shares, selling shares, buying bonds and selling bonds are all gated this
                // way. Headlines, the index, fixed deposits and loans open whatever the market
                // flag says.
                if(sta==0) {
                    i = new Intent();
                    i.setClass(HomeActivity.this, ShowAllCountersActivity.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Market Closed Trading Not Allowed", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builderk = new AlertDialog.Builder(HomeActivity.this);
                    builderk.setTitle("Message");
                    builderk.setMessage("Trading Options Not Available Market is Open Between 9:00-15:00  weekdays");
                    builderk.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertt = builderk.create();
                    alertt.show();
                }
                break;
            case R.id.main_btn_sell_shares:
                if(sta==0) {
                    i = new Intent();
                    i.setClass(HomeActivity.this, SellSharesActivity.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Market Closed Trading Not Allowed", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builderj = new AlertDialog.Builder(HomeActivity.this);
                    builderj.setTitle("Message");
                    builderj.setMessage("Trading Options Not Available Market is Open Between 9:00-15:00 weekdays");
                    builderj.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertu = builderj.create();
                    alertu.show();
                }
                break;
            case R.id.main_btn_buy_bonds:
                if(sta==0) {
                    i = new Intent();
                    i.setClass(HomeActivity.this, ShowAllBondActivity.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Market Closed Trading Not Allowed", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builderu = new AlertDialog.Builder(HomeActivity.this);
                    builderu.setTitle("Message");
                    builderu.setMessage("Trading Options Not Available Market is Open Between 9:00-15:00 weekdays");
                    builderu.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alef = builderu.create();
                    alef.show();
                }
                break;
            case R.id.main_btn_fixed:
                // Not gated by "bis_status", unlike the trade buttons.
                i = new Intent();
                i.setClass(HomeActivity.this, FixedDepositActivity.class);
                startActivity(i);
                break;
            case R.id.main_btn_sell_bonds:
                if(sta==0) {
                    i = new Intent();
                    i.setClass(HomeActivity.this, ShowMyBondsActivity.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Market Closed Trading Not Allowed", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder buildern = new AlertDialog.Builder(HomeActivity.this);
                    buildern.setTitle("Message");
                    buildern.setMessage("Trading Options Not Available Market is Open Between 9:00-15:00");
                    buildern.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alh = buildern.create();
                    alh.show();
                }
                break;
            case R.id.main_btn_loan:
                i = new Intent();
                i.setClass(HomeActivity.this, LoanActivity.class);
                startActivity(i);
                break;

        }
    }

    /**
     * Asks the server whether today is a business day and caches the answer as "bis_status", so
     * later clicks can gate trading without a network call.
     */
    private void check(final String name) {
        class RegisterUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The arguments give no message, an indeterminate spinner, and a dialog the user
                // can cancel. Cancelling only hides the dialog; the request keeps running.
                loading = ProgressDialog.show(HomeActivity.this, "Refreshing Trading Options", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Guarded because the user may already have cancelled the dialog.
                if(loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                try {
                    JSONObject jsonObj = new JSONObject(s);

                    // optInt also accepts a numeric string such as "0". It returns -1 when the
                    // field is missing or not numeric, which lands in the final branch. Example:
                    // {"business_day_status":"1"} stores 1, and {} stores 2.
                    int status = jsonObj.optInt("business_day_status", -1);
                    if(status==0){
                        //today is a business day
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("bis_status", 0);
                        editor.apply();

                    }
                    else if(status==1){
                        //today is off day
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("bis_status", 1);
                        editor.apply();



                    }
                    else{
                        // Any other status, including a missing field, stores 2. The trading
                        // checks treat this like closed, since only 0 opens them.
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("bis_status", 2);
                        editor.apply();


                    }


                } catch (JSONException e) {
                    // On a reply that is not valid JSON the stored flag is left unchanged, so the
                    // previously stored value still controls trading.
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... paramss) {
                // The phone number passed to execute arrives as paramss[0] and is posted under the
                // key "cell". The string returned by ruc.sendPostRequest goes unchanged to
                // onPostExecute.
                HashMap<String,String> params = new HashMap<>();
                params.put("cell",paramss[0]);
                String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/showIsBusinessDay",params);
                return result;
            }
        }
        RegisterUser ru = new RegisterUser();
        ru.execute(name);
    }


    /**
     * Fetches the user's available balance and team and shows them in a dialog. Each call builds a
     * new task, because an AsyncTask instance can execute only once.
     */
    private void checkBalance(final String name) {
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(HomeActivity.this, "Checking your balance", null, true, true);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismissed before parsing, so the spinner goes away whether parsing succeeds or
                // fails.
                loading.dismiss();
                try{
                    // The reply must be an array, and only its first element is read. An empty
                    // array or a non-array reply throws JSONException and shows "Error!".
                    JSONArray jsone = new JSONArray(s);
                    JSONObject jsonObj = jsone.getJSONObject(0);

                    // getString throws when "team" is absent, which sends control to the catch
                    // block. The balance is read leniently with optString.
                    String team = jsonObj.getString("team");
                    String balance = jsonObj.optString("available_balance");

                    // optDouble yields NaN when the field is missing or not numeric, so the dialog
                    // appears only for a usable number. Example: "2500.75" passes and is shown as
                    // KES.2500.75, while "n/a" gives the unsuccessful toast.
                    if(!Double.isNaN(jsonObj.optDouble("available_balance"))){
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Balance Enquiry");
                        builder.setMessage("Your Current Balance is KES."+ balance+ " and your team is "+team);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Toast.makeText(getApplicationContext(),"Balance enquiry successful",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),"Balance Enquiry Unsuccessful",Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"Error!",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... param) {
                // The cell number from execute is the only value posted. The endpoint's reply text
                // is returned as-is for parsing on the UI thread.
                HashMap<String,String> data = new HashMap<>();
                data.put("cell",param[0]);

                String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/showMyAvailableBal",data);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(name);
    }


    /**
     * Same request-and-dialog pattern as checkBalance, against the rank endpoint.
     */
    private void showMyRanking(final String name) {
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(HomeActivity.this, "Checking your Rank", null, true, true);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try{
                    JSONArray jsone = new JSONArray(s);
                    JSONObject jsonObj = jsone.getJSONObject(0);


                    // team, attime and rank are required, and a missing one routes to the catch
                    // block. current_value must parse as a number for the details dialog to show.
                    String team = jsonObj.getString("team");
                    String atTime = jsonObj.getString("attime");
                    String rank = jsonObj.getString("rank");
                    String currentValue = jsonObj.optString("current_value");

                    if(!Double.isNaN(jsonObj.optDouble("current_value"))){

                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("RANK DETAILS");
                        // One field per line, with the raw current_value text placed after the
                        // KES. prefix.
                        builder.setMessage("TEAM: "+ team+ "\nRANK:"+ rank+"\nCURRENT VALUE: KES."+currentValue+ "\nAT TIME:"+atTime);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Toast.makeText(getApplicationContext(),"Ranking enquiry successful",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),"Rank Enquiry Unsuccessful",Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"Error!",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... param) {
                HashMap<String,String> data = new HashMap<>();
                data.put("cell",param[0]);

                String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/showMyRank",data);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(name);
    }

    /**
     * Loads the user's registration record and hands it to MyAccountActivity as extras instead of
     * showing it here.
     */
    private void showMyAccount(final String name) {
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(HomeActivity.this, "Loading.....", null, true, true);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try{
                    JSONObject jsonObj = new JSONObject(s);

                    // member_name, username, cell and email are required and throw if missing.
                    // Team, university, faculty and yos fall back to empty strings through
                    // optString.
                    String membername = jsonObj.getString("member_name");
                    String username = jsonObj.getString("username");
                    String cell = jsonObj.getString("cell");
                    String email = jsonObj.getString("email");
                    String teamname = jsonObj.optString("team_name");
                    String university = jsonObj.optString("university_name");
                    String faculty = jsonObj.optString("faculty");
                    String yos = jsonObj.optString("yos");

                    // An empty cell counts as a failed lookup even when the JSON parsed.
                    if(!cell.isEmpty()){
                        // The receiving screen can find each value only under these exact keys.
                        // "name" carries member_name and "university" carries university_name.
                        Intent intent = new Intent(getApplicationContext(), MyAccountActivity.class);
                        intent.putExtra("name",membername);
                        intent.putExtra( "team_name",teamname);
                        intent.putExtra( "username", username);
                        intent.putExtra( "cell",cell);
                        intent.putExtra( "email",email);
                        intent.putExtra( "university",university);
                        intent.putExtra("faculty",faculty);
                        intent.putExtra("yos",yos);
                        // With CLEAR_TOP, if an account screen is already in the task, the
                        // activities above it are removed and that screen is reused instead of
                        // stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),"My account loading error",Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"error loading account",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... param) {
                HashMap<String,String> data = new HashMap<>();
                data.put("cell",param[0]);

                String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/showMyRegistration",data);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(name);
    }

    /**
     * Fetches the six dashboard totals shown on this screen; started from onCreate right after
     * check.
     */
    private void showMyDash(final String name) {
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(HomeActivity.this, "Refreshing Your Dashboard.....", null, true, true);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try{
                    JSONObject jsonObj = new JSONObject(s);

                    // Every field is required, so if any one is missing the whole update is
                    // skipped and the JSON error message is shown as a toast. The values are
                    // displayed as the server's raw text.
                    String equitiesy = jsonObj.getString("equities");
                    String loansy = jsonObj.getString("loans");
                    String fixed_depositsy = jsonObj.getString("fixeddeposits");
                    String actualbalancey = jsonObj.getString("actualbalance");
                    String bondsy = jsonObj.getString("bonds");
                    String portfoliovaluey = jsonObj.getString("portfoliovalue");

                    // Only equities is tested for emptiness. Once it is non-empty all six views
                    // are set, even if some of the other strings are empty.
                    if(!equitiesy.isEmpty()){
                        eq.setText(equitiesy);
                        ln.setText(loansy);
                        fd.setText(fixed_depositsy);
                        bal.setText(actualbalancey);
                        bn.setText(bondsy);
                        por.setText(portfoliovaluey);

                    } else {
                        Toast.makeText(getApplicationContext(),"error loading dashboard statistics",Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... param) {
                HashMap<String,String> data = new HashMap<>();
                data.put("cell",param[0]);

                String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/showMyDash",data);

                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(name);

    }

    /**
     * The navigateTo methods take a View so they can serve as click handlers. Each opens one
     * screen with CLEAR_TOP, which brings an existing instance forward and drops the activities
     * above it instead of stacking a duplicate.
     */
    public void navigateToFixedDeposits(View view){
        Intent intent = new Intent(getApplicationContext(),FixedDepositActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void navigateToLoanActivity(View view){
        Intent intent = new Intent(getApplicationContext(),LoanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    public void navigateToMyCounterActivity(View view){
        Intent intent = new Intent(getApplicationContext(),ShowMyCounterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void navigateToMyBondActivity(View view){
        Intent intent = new Intent(getApplicationContext(),ShowMyBondsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends the old and new values to the password endpoint. The caller has already passed both
     * through CommonMethods.md5, so this method only ever sees those outputs.
     */
    private void changepass(final String name, final String oldPass, final String newPass) {
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog loading;
            RegisterClass ruc = new RegisterClass();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(HomeActivity.this, "Please Wait......", null, true, true);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                try{
                    JSONObject jsonObj = new JSONObject(s);

                    // errDesc is empty when the field is absent, so the success toast can be
                    // blank. errCode must be present and equal to 0; a missing code reads as -1
                    // and counts as failure.
                    String errDesc = jsonObj.optString("errDesc");
                    // error code

                    if(jsonObj.optInt("errCode", -1)==0){
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                        SharedPreferences.Editor editor = pref.edit();
                        // On success the new md5 value replaces "mobutu", the same preference that
                        // logout blanks.
                        editor.putString("mobutu", newPass);
                        editor.apply();

                        Toast.makeText(getApplicationContext(),errDesc, Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Message");
                        builder.setMessage("Change of password was successful");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Message");
                        builder.setMessage("Error in changing password");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON gets the same generic dialog and toast
                    // pattern as a rejected change, with the message "Error" in place of the
                    // failure text.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Message");
                    builder.setMessage("Error");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> datas = new HashMap<>();
                datas.put("cell",params[0]);
                datas.put("oldPass", params[1]);
                datas.put("newPass", params[2]);




                String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/setPass",datas);

                // The raw response is logged at error level under TAG, which comes from the static
                // ContentValues import.
                Log.e(TAG,"Response from url: " + result);


                return  result;
            }
        }

        RegisterUser ru = new RegisterUser();
        // Argument order matters: doInBackground reads the name, old value and new value from
        // positions 0, 1 and 2.
        ru.execute(name,oldPass,newPass);
    }

    /**
     * A second dashboard loader that parses in the background and stores the values in
     * mycounterList rather than in the text views.
     */
    private class GetMyDash extends AsyncTask<String, Void, Void> {
        ProgressDialog pDialog;
        RegisterClass ruc = new RegisterClass();
        /**
         * These initialisers run when the task object is built, so the phone number is read once
         * at that point, not when doInBackground starts.
         */
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        final String cell = preferences.getString("phone","");



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(HomeActivity.this);
            pDialog.setMessage("Please wait...");
            // Unlike the local tasks' spinners, this dialog cannot be cancelled and stays up until
            // onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            HashMap<String, String>params = new HashMap<>();
            params.put("cell", cell);
            // Parsing happens on the worker thread here, so any feedback to the user has to go
            // through runOnUiThread.
            String result = ruc.sendPostRequest("https://stf.stockgame.example/nsechallenge/api/showMyDash",params);

            Log.e(TAG, "Response from url: " + result);

            // A null result skips parsing and reports a connection failure instead.
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    String equ = jsonObj.getString("equities");
                    String lon = jsonObj.getString("loans");
                    String fix = jsonObj.getString("fixeddeposits");
                    String actual = jsonObj.getString("actualbalance");
                    String bon = jsonObj.getString("bonds");
                    String port = jsonObj.getString("portifoliovalue");


                    HashMap<String, String> contact = new HashMap<>();

                    // adding each child node to HashMap key => value
                    contact.put("equities", equ);
                    contact.put("loans",lon);
                    contact.put("fixeddeposits",fix);
                    contact.put("actualbalance",actual);
                    contact.put("bonds",bon);
                    contact.put("portifoliovalue", port);

                    // One map is appended per successful fetch, so running the task again adds
                    // another entry rather than replacing the first.
                    mycounterList.add(contact);

                }catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the main thread, hence runOnUiThread from inside
                    // doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "No details Found",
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
                                "Could not connect to the server!",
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

            // Checked first so that dismiss runs only while the dialog is still showing.
            if (pDialog.isShowing())
                pDialog.dismiss();

        }
    }
}
