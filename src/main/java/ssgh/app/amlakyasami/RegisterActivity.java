/*
 * Collects the sign-up details, validates them locally and sends them with RegisterServer, then
 * polls for the outcome once a second. The poll reads the public static flags isFinish, result and
 * isRegistered, and this class only clears them. On success it stores the user in the "userData"
 * preferences, returns the first name as the activity result and finishes. On failure it shows a
 * toast that depends on isRegistered. Polling stops after 50 ticks even if no outcome arrives.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.RegisterServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Static, so the value stays between attempts and activity instances until the poll resets it.
     */
    public static boolean result = false;
    public static boolean isFinish = false;
    public static boolean isRegistered = false;

    private SharedPreferences sp;
    private EditText reg_username_txt, reg_password1_txt, reg_password2_txt, reg_email_txt, reg_firstname_txt, reg_lastname_txt;
    private ActionProcessButton register_btn;

    /**
     * Counts poll ticks; at 50 ticks, about fifty seconds at the 1000 ms period, the button is
     * reset and polling stops.
     */
    private int count = 0;
    private Timer tm;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its configured fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        // A request still being polled is left alone once the screen is gone.
        if (tm != null) tm.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Forces right-to-left layout for the whole window regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setContentView(R.layout.activity_register);

        reg_username_txt = findViewById(R.id.reg_username_txt);
        reg_password1_txt = findViewById(R.id.reg_password1_txt);
        reg_password2_txt = findViewById(R.id.reg_password2_txt);
        reg_email_txt = findViewById(R.id.reg_email_txt);
        reg_firstname_txt = findViewById(R.id.reg_firstname_txt);
        reg_lastname_txt = findViewById(R.id.reg_lastname_txt);
        register_btn = (ActionProcessButton) findViewById(R.id.register_btn);
        setSupportActionBar((Toolbar) findViewById(R.id.back_toolbar));

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks last name, first name, username, password, repeated password, password
                // match and email in that order. Only the first failing field gets focus and an
                // error, and register() runs only when all pass. For example, two filled but
                // different passwords put the error on the second password field.
                if (!TextUtils.isEmpty(reg_lastname_txt.getText().toString())) {
                    if (!TextUtils.isEmpty(reg_firstname_txt.getText().toString())) {
                        if (!TextUtils.isEmpty(reg_username_txt.getText().toString())) {
                            if (!TextUtils.isEmpty(reg_password1_txt.getText().toString())) {
                                if (!TextUtils.isEmpty(reg_password2_txt.getText().toString())) {
                                    // An exact, case-sensitive string comparison with no trimming,
                                    // so a trailing space counts as a mismatch.
                                    if (reg_password1_txt.getText().toString().equals(reg_password2_txt.getText().toString())) {
                                        if (!TextUtils.isEmpty(reg_email_txt.getText().toString())) {
                                            register();
                                        } else {
                                            reg_email_txt.requestFocus();
                                            reg_email_txt.setError("ایمیل را وارد نمایید");
                                        }
                                    } else {
                                        reg_password2_txt.requestFocus();
                                        reg_password2_txt.setError("رمزهای عبور وارد شده یکسان نیستند");
                                    }
                                } else {
                                    reg_password2_txt.requestFocus();
                                    reg_password2_txt.setError("رمز عبور را دوباره وارد نمایید");
                                }
                            } else {
                                reg_password1_txt.requestFocus();
                                reg_password1_txt.setError("رمز عبور را وارد نمایید");
                            }
                        } else {
                            reg_username_txt.requestFocus();
                            reg_username_txt.setError("نام کاربری را وارد نمایید");
                        }
                    } else {
                        reg_firstname_txt.requestFocus();
                        reg_firstname_txt.setError("نام را وارد نمایید");
                    }
                } else {
                    reg_lastname_txt.requestFocus();
                    reg_lastname_txt.setError("نام خانوادگی را وارد نمایید");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_back, menu);
        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.back) {
            try {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // The activity finishes before LoginActivity starts, so going back does not return
                // to this form; any exception is ignored.
                finish();
                startActivity(intent);

            } catch (Exception ex) {

            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void register() {
        // Restarts the tick count so each attempt gets its own 50-tick window.
        count = 0;
        // A taken username from an earlier attempt must not pick this attempt's message.
        isRegistered = false;
        RegisterServer regServer = new RegisterServer(this, reg_firstname_txt.getText().toString(), reg_lastname_txt.getText().toString()
                , reg_username_txt.getText().toString(), reg_password1_txt.getText().toString(), reg_email_txt.getText().toString());
        regServer.execute();

        // Endless mode with progress 1 makes the button show its running animation while the
        // request is pending.
        register_btn.setMode(ActionProcessButton.Mode.ENDLESS);
        register_btn.setProgress(1);

        tm = new Timer();
        try {
            // The first tick follows after 1 ms and then one each 1000 ms. Each tick posts its
            // work to the UI thread, so count, the flags and the views are only touched there.
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            // Cancelling here stops later ticks, but this tick still goes on to
                            // check isFinish below.
                            if (count == 50) {
                                register_btn.setProgress(0);
                                tm.cancel();
                                count = 0;
                            }

                            // isFinish is cleared in both branches so a later attempt does not act
                            // on this outcome.
                            if (isFinish) {
                                if (result) {
                                    register_btn.setProgress(100);

                                    isFinish = false;

                                    // commit() writes synchronously before the activity finishes.
                                    sp = getApplicationContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("username", reg_username_txt.getText().toString());
                                    // Appending an empty string turns the Editable into a String.
                                    editor.putString("user", reg_firstname_txt.getText() + "");
                                    editor.putBoolean("loginstatus", true);
                                    editor.putBoolean("registered", true);
                                    editor.commit();

                                    MDToast.makeText(getApplicationContext(), reg_firstname_txt.getText() + " عزیز مشخصات شما با موفقیت ثبت شد", MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();

                                    // The intent is not started; setResult only hands its extras
                                    // back to whoever started this activity for a result.
                                    Intent returnIntent = new Intent(RegisterActivity.this, MainActivity.class);
                                    returnIntent.putExtra("name", reg_firstname_txt.getText().toString());
                                    returnIntent.putExtra("result", result);
                                    setResult(RESULT_OK, returnIntent);

                                    // Cleared because the static flag would otherwise make the
                                    // next attempt count as a success.
                                    result = false;
                                    tm.cancel();
                                    finish();

                                } else {
                                    isFinish = false;
                                    // isRegistered picks the message for a username that is
                                    // already taken; any other failure gets the generic error
                                    // toast. Progress -1 puts the button in its error state.
                                    if (isRegistered) {
                                        register_btn.setProgress(-1);
                                        count = 0;
                                        MDToast.makeText(getApplicationContext(), "این نام کاربری قبلا ثبت نام کرده است", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                                        tm.cancel();
                                    } else {
                                        register_btn.setProgress(-1);
                                        count = 0;
                                        MDToast.makeText(getApplicationContext(), "نام کاربری یا رمز عبور اشتباه است", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                                        tm.cancel();
                                    }
                                }
                            }
                        }
                    });
                }
            }, 1, 1000);
        } catch (Exception e) {
            // Only failures while scheduling the timer reach here; exceptions inside the ticks are
            // not caught.
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Sends the location text and the exception message through an ErrorReportServer task, which
     * execute() starts.
     */
    protected void reportError(Exception ex, String location) {
        new ErrorReportServer(this, location, ex.getMessage()).execute();
    }
}
