/*
 * Asks the server for the latest published app version and compares it with the installed one.
 * doInBackground clears the SplashActivity flags and reads the reply as one string. onPostExecute
 * parses that string with Gson into a VersionModel and reads the installed versionName as a float.
 * When the result is "OK" and the server's version is higher, it writes both versions,
 * NewVersionFoud and isfinished onto SplashActivity. When the result is anything other than "OK",
 * it sets only isfinished. Any exception in either step goes to reportError, which starts a
 * separate ErrorReportServer task.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.SplashActivity;
import ssgh.app.amlakyasami.model.VersionModel;

public class GetLastVersionServer extends AsyncTask {
    private String Link = "";
    private Context context;
    private String response="";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so each is 10
     * seconds.
     */
    int TIMEOUT_VALUE = 10000;

    public GetLastVersionServer(Context contextArg) {
        context = contextArg;
        Link = context.getString(R.string.host_root_address) + context.getString(R.string.php_get_last_version);
    }

    @Override
    protected String doInBackground(Object[] params) {
        try {
            // Both flags are cleared before the request, so values left by an earlier run are not
            // read as this run's outcome.
            SplashActivity.isfinished = false;
            SplashActivity.NewVersionFoud=false;
            URL url = new URL(Link);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            conn.setDoOutput(true);


            BufferedReader rd = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line endings, so a multi-line reply is joined into a single string
            // with no line breaks.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            response = sb.toString();
        } catch (Exception e) {
            reportError(e, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // If the request failed, response keeps its initial empty string, and that is what
        // onPostExecute receives.
        return response;
    }

    @Override
    protected void onPostExecute(Object args) {
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty string, so a failed download makes model.result throw
            // a NullPointerException, which the catch below reports.
            VersionModel model = gson.fromJson(args.toString(), VersionModel.class);
            if (model.result.equals("OK")) {
                PackageInfo pinfo = null;
                pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // The comparison is numeric. For example, server 1.3 against an installed "1.25"
                // gives 1.3 > 1.25, so a new version is flagged. A versionName such as "1.2.1"
                // makes parseFloat throw NumberFormatException, which goes to the catch.
                Float versionNumber = Float.parseFloat(pinfo.versionName);
                if(model.version>versionNumber){
                    SplashActivity.newVersion=model.version;
                    SplashActivity.currentVersion=versionNumber;
                    SplashActivity.NewVersionFoud=true;
                    SplashActivity.isfinished=true;
                }
            }
            else {
                SplashActivity.isfinished=true;
            }
        } catch (Exception e) {
            reportError(e, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    /**
     * Sends the exception message and a location string to the server by starting a new
     * ErrorReportServer task. The location is the class's simple name plus a line number taken
     * from the current thread's stack trace.
     */
    protected void reportError(Exception error,String location){
        ErrorReportServer errReport=new ErrorReportServer(context,location,error.getMessage());
        errReport.execute();
    }
}
