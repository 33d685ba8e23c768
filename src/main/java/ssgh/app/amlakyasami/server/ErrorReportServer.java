/*
 * Sends one error report in the background: the given location code and message plus the device
 * brand, model, Android release and the app's versionName, posted as a URL-encoded form to the
 * error report address. Nothing is returned to the caller and every exception is swallowed, so a
 * failed report never starts another report.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ssgh.app.amlakyasami.R;

public class ErrorReportServer extends AsyncTask {
    private String Link = "";
    private Context context;
    private String ErrorLocation = "";
    private String ErrorMessage = "";
    private String PhoneModel = "";
    private String PhoneBrand = "";
    private String AndroidVersion = "";
    /**
     * Set only when the reply is not exactly "OK", to the text between the first and second colon:
     * "ERR:bad input:x" gives "bad input". A reply with no colon puts index 1 out of range, and
     * the empty catch absorbs that.
     */
    String servererror = "";

    public ErrorReportServer(Context context, String ErrorLocation, String ErrorMessage) {
        this.context = context;
        Link = context.getString(R.string.error_report_address);
        this.ErrorLocation = ErrorLocation;
        this.ErrorMessage = ErrorMessage;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            PhoneBrand = Build.BRAND;
            PhoneModel =  Build.MODEL;
            AndroidVersion = Build.VERSION.RELEASE;
            // Read only for its versionName, sent as softwareversion.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);


            String data = URLEncoder.encode("errorcode", "UTF8") + "=" + URLEncoder.encode(ErrorLocation, "UTF8");
            // String.valueOf turns a null message, which getMessage can return, into the text
            // "null", so the encoding step does not throw.
            data += "&" + URLEncoder.encode("errormessage", "UTF8") + "=" + URLEncoder.encode(String.valueOf(ErrorMessage), "UTF8");
            data += "&" + URLEncoder.encode("phonebrand", "UTF8") + "=" + URLEncoder.encode(PhoneBrand, "UTF8");
            data += "&" + URLEncoder.encode("phonemodel", "UTF8") + "=" + URLEncoder.encode(PhoneModel, "UTF8");
            data += "&" + URLEncoder.encode("androidversion", "UTF8") + "=" + URLEncoder.encode(AndroidVersion, "UTF8");
            data += "&" + URLEncoder.encode("softwareversion", "UTF8") + "=" + URLEncoder.encode(pInfo.versionName, "UTF8");

            URL url = new URL(Link);
            URLConnection conn = url.openConnection();
            // As in AddAdvServer, enabling output turns an HTTP request into a POST that carries
            // the form body.
            conn.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            wr.close();
            reader.close();
            String strResult = sb.toString();
            if (strResult.equals("OK")) {

            } else {
                servererror = strResult.split(":")[1];
            }
        } catch (Exception e) {

        }
        // Always null; the outcome is kept only in servererror.
        return null;
    }
}
