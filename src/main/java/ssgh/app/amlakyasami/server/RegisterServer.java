/*
 * Registers a new account by POSTing five form fields: username, password, email, firstname and
 * lastname. The reply is parsed with org.json rather than Gson, and its "result" string sets flags
 * on RegisterActivity. doInBackground clears RegisterActivity.isFinish. onPostExecute sets result
 * for "OK" or isRegistered for "ALREDY_EXIST", then sets isFinish. Exceptions from either step are
 * reported through ErrorReportServer.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

import ssgh.app.amlakyasami.LoginActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.RegisterActivity;

public class RegisterServer extends AsyncTask {
    private String Link = "";
    private Context context;
    private String FirstName = "";
    private String LastName = "";
    private String Username = "";
    private String Password = "";
    private String Email = "";
    private String response = "";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    int TIMEOUT_VALUE = 10000;

    public RegisterServer(Context contextArg, String firstname, String lastname, String username, String password, String email) {
        context = contextArg;
        Link=context.getString(R.string.host_root_address) + context.getString(R.string.php_register);
        Username = username;
        Password = password;
        Email = email;
        FirstName = firstname;
        LastName = lastname;
    }

    @Override
    protected String doInBackground(Object[] args) {
        try {

            RegisterActivity.isFinish=false;
            // Every value is URL-encoded as UTF-8. For example, first name "Sara Ali" is sent as
            // "firstname=Sara+Ali".
            String data = URLEncoder.encode("username", "UTF8") + "=" + URLEncoder.encode(Username, "UTF8");
            data += "&" + URLEncoder.encode("password", "UTF8") + "=" + URLEncoder.encode(Password, "UTF8");
            data += "&" + URLEncoder.encode("email", "UTF8") + "=" + URLEncoder.encode(Email, "UTF8");
            data += "&" + URLEncoder.encode("firstname", "UTF8") + "=" + URLEncoder.encode(FirstName, "UTF8");
            data += "&" + URLEncoder.encode("lastname", "UTF8") + "=" + URLEncoder.encode(LastName, "UTF8");

            URL url = new URL(Link);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            // Enables writing the request body; for HTTP this makes the request a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            wr.close();
            rd.close();
            response = sb.toString();

        } catch (Exception error) {
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // Stays the empty string when the request fails before the read completes.
        return response;
    }

    @Override
    protected void onPostExecute(Object args) {
        try {
            // An empty string makes the JSONObject constructor throw JSONException, which is
            // caught below, so isFinish stays false.
            JSONObject jobj = new JSONObject(args.toString());

            // getString throws if "result" is missing. Any value other than the two checked here
            // sets neither flag, but isFinish is still set.
            if(jobj.getString("result").equals("OK")){
                RegisterActivity.result=true;
            }
            else if(jobj.getString("result").equals("ALREDY_EXIST")){
                RegisterActivity.isRegistered=true;
            }
            RegisterActivity.isFinish=true;
        } catch (Exception error) {
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    /**
     * Hands the error message and location to a new ErrorReportServer task.
     */
    protected void reportError(Exception error,String location){
        ErrorReportServer errReport=new ErrorReportServer(context,location,error.getMessage());
        errReport.execute();
    }
}
