/*
 * Signs a user in with a username and password. do_login checks that both fields are filled, then
 * login starts a LoginServer task and polls once a second on the UI thread for the static isFinish
 * flag, reading result and name once it is set. On success it saves the user's details in the
 * "userData" preferences, returns RESULT_OK with the name to the caller and finishes. On failure
 * it puts the button in an error state and shows a message. Editing either field resets the
 * progress button, and the toolbar's back item or the register button leave this screen.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.LoginServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private EditText usertxt, passtxt;
    private Button   registerBtn;
    private ActionProcessButton loginBtn;
    /**
     * Static, so all instances share them. login clears both before each attempt, and the timer
     * reads result only after isFinish is true.
     */
    public static Boolean result   = false ,isFinish=false;
    /**
     * Display name read on success. It is saved as "user" and passed back to the caller.
     */
    public static String name = "";
    private SharedPreferences sp ;
    private CheckBox rememberCb;
    /**
     * Timer ticks since the current login began. Reaching 50 ticks, about 50 seconds, ends the
     * wait.
     */
    private int count = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);

        // Forces a right-to-left layout for the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle("ورود");
        setContentView(R.layout.activity_login);

        registerBtn = (Button)findViewById(R.id.registerBtn);
        rememberCb  = (CheckBox) findViewById(R.id.rememberCb);
        usertxt     = (EditText)findViewById(R.id.usernameEt);
        passtxt     = (EditText)findViewById(R.id.passwordEt);
        loginBtn    = (ActionProcessButton) findViewById(R.id.btnAction);
        toolbar     = (Toolbar) findViewById(R.id.back_toolbar);

        setSupportActionBar(toolbar);

        passtxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action submits. Returning false lets the editor's default
                // handling run as well.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    do_login();
                }
                return false;
            }
        });

        usertxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Progress 0 returns the button from its success or error look to normal as soon
                // as the user edits.
                loginBtn.setProgress(0);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passtxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                loginBtn.setProgress(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    // The register result goes on to whoever started login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    // Finishing here means the register screen replaces login in the back stack.
                    finish();
                }catch(Exception e){
                    reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());

                }
            }
        });




        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_login();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_back, menu);
        }catch (Exception e){
            reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.back) {
            try {
                hideSoftKeyboard(this);
                // Starts a fresh MainActivity after finishing this one, and no result is set on
                // this path.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                finishScreen();
                startActivity(intent);

            }catch(Exception e){
                reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

        }

        return super.onOptionsItemSelected(item);
    }



    private void do_login() {
        // The username is checked first, so an empty username gets the focus and the error even
        // when the password is also empty.
        if (!usertxt.getText().toString().isEmpty()) {
            if (!passtxt.getText().toString().isEmpty()) {
                hideSoftKeyboard(this);

                login(usertxt.getText().toString(), passtxt.getText().toString());
            } else {
                passtxt.requestFocus();
                passtxt.setError("رمز عبور را وارد نمایید");
            }
        } else {
            usertxt.requestFocus();
            usertxt.setError("نام کاربری را وارد نمایید");
        }
    }
    /**
     * Hides the soft keyboard for the window of whichever view in the activity has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
    @Override
    protected void onPause() {
        // Sets this screen's exit animation on every pause.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        super.onPause();
    }

    private void finishScreen(){
        finish();
    }

    private void login(String usr, String pass) {
        // An answer to an earlier attempt that came after its time limit is not this attempt's.
        isFinish = false;
        result = false;
        LoginServer loginServer = new LoginServer(LoginActivity.this,usr,pass);
        loginServer.execute();

        // ENDLESS mode with progress 1 shows an indeterminate, spinning state while the request
        // runs.
        loginBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        loginBtn.setProgress(1);
        final Timer tm = new Timer();
        try {
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            // After 50 ticks the button returns to normal and polling stops
                            // without any message. An answer that arrives later has no effect,
                            // because the next login clears isFinish.
                            if(count==50){
                                loginBtn.setProgress(0);
                                tm.cancel();
                                count=0;

                            }
                            // This is checked even on the timeout tick, so an answer seen on tick
                            // 50 is still handled.
                            if (isFinish) {

                                if (result) {
                                    loginBtn.setProgress(100);
                                    isFinish = false;


                                    // "loginstatus" follows the remember checkbox, while
                                    // "registered" is set to true after every successful login.
                                    sp = getApplicationContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("username", usertxt.getText().toString());
                                    editor.putString("user", name);
                                    if (rememberCb.isChecked()) {
                                        editor.putBoolean("loginstatus", true);
                                    } else {
                                        editor.putBoolean("loginstatus", false);
                                    }
                                    editor.putBoolean("registered", true);
                                    editor.commit();
                                    MDToast.makeText(getApplicationContext(), name + " عزیز شما با موفقیت وارد شدید", MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
                                    // This intent only carries the result extras for setResult; it
                                    // is never started.
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("result", result);
                                    setResult(RESULT_OK, intent);
                                    // Cleared after use so the shared flag does not read true at
                                    // the start of another attempt.
                                    result = false;


                                    tm.cancel();
                                    // Returns to the activity that started login, which receives
                                    // RESULT_OK with the "name" and "result" extras.
                                    finish();
                                } else {

                                    // Progress -1 keeps the button in its error state until the
                                    // user edits a field.
                                    loginBtn.setProgress(-1);
                                    isFinish = false;
                                    count=0;
                                    MDToast.makeText(getApplicationContext(), "نام کاربری یا رمز عبور اشتباه است", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                                    tm.cancel();
                                }

                            }


                        }
                    });
                }
            }, 1, 1000);
        }catch(Exception e){
            reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Sends the exception's message and a location label to ErrorReportServer in the background.
     * The user sees nothing.
     */
    protected void reportError(Exception e,String location) {
        ErrorReportServer errorReportServer  = new ErrorReportServer(LoginActivity.this,location,e.getMessage());
        errorReportServer.execute();
    }
}
