/*
 * Fetches one page of special advertisements with a form POST that carries only the page number.
 * onPostExecute parses the reply with Gson into an AdvModel and copies each advertisement's fields
 * into eight parallel string arrays. It hands the arrays to MenuActivity or to SpecialAdvActivity,
 * whichever is the top activity of the most recent task. Each screen's isGetAdvFinish flag tells
 * it the arrays are ready. doInBackground clears only MenuActivity's flag. Any exception in
 * onPostExecute sets both flags to true before being reported through ErrorReportServer.
 */
package ssgh.app.amlakyasami.server;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import ssgh.app.amlakyasami.MenuActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.SpecialAdvActivity;
import ssgh.app.amlakyasami.model.AdvModel;

/**
 * Get one page of special advertisements from the server
 */
public class GetSpecialAdvServer extends AsyncTask {
    private String Link="";
    private Context context;
    private String response="";
    /**
     * Held as a string because it is used only as a form value; page 0 is sent as "page=0".
     */
    private String Page="0";
    int TIMEOUT_VALUE=10000;


    public GetSpecialAdvServer(Context contextArg, int page) {
        context=contextArg;
        Link= context.getString(R.string.host_root_address)+ context.getString(R.string.php_get_offers_adv);
        Page =""+page;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Only MenuActivity's flag is cleared here; SpecialAdvActivity.isGetAdvFinish is not
            // touched before the request.
            MenuActivity.isGetAdvFinish=false;
            String data= URLEncoder.encode("page", "UTF8") + "=" + URLEncoder.encode(Page, "UTF8");

            URL url= new URL(Link);
            URLConnection conn=url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            // Enables the output stream, which turns the HTTP request into a POST carrying the
            // form body.
            conn.setDoOutput(true);
            OutputStreamWriter osw=new OutputStreamWriter(conn.getOutputStream());
            osw.write(data);
            osw.flush();


            BufferedReader rd = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            osw.close();
            rd.close();
            response=sb.toString();
        }
        catch (Exception error){
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // Returns the empty string if the request failed, since response is only assigned after a
        // full read.
        return response;
    }

    @Override
    protected void onPostExecute(Object args) {
        try {
            Gson gson = new Gson();

                // The null check does not catch a failed download, because that arrives as the
                // empty string. Gson then yields null and model.adv throws. The server's "result"
                // field is not checked, so size comes straight from the adv list.
                if (args != null) {
                    AdvModel model = gson.fromJson(args.toString(), AdvModel.class);
                int size = model.adv.size();
                String[] listId = new String[size];
                String[] listTitle = new String[size];
                String[] listLink = new String[size];
                String[] listContent = new String[size];
                String[] listImageurl = new String[size];
                String[] listStatus = new String[size];
                String[] listType = new String[size];
                String[] listDate = new String[size];
                // Filling every array at the same index keeps position i in each list describing
                // the same advertisement.
                for (int i = 0; i < size; i++) {
                    listId[i]=model.adv.get(i).getId();
                    listTitle[i]=model.adv.get(i).getTitle();
                    listLink[i]=model.adv.get(i).getLink();
                    listContent[i]=model.adv.get(i).getContent();
                    listType[i]=model.adv.get(i).getType();
                    listStatus[i]=model.adv.get(i).getStatus();
                    listImageurl[i]=model.adv.get(i).getImageurl();
                    listDate[i]=model.adv.get(i).getDate();
                }
                ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
                // Only the most recent task is fetched. Its top activity's short class name, for
                // example ".MenuActivity", has the leading dot removed so it can be compared with
                // getSimpleName().
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
                // Deliver results to whichever screen is currently in front
                String activeActivity= taskInfo.get(0).topActivity.getShortClassName().substring(1);
                // The MenuActivity branch publishes no AllCount; only the SpecialAdvActivity
                // branch copies the total count.
                if (activeActivity.equals(MenuActivity.class.getSimpleName())){
                    MenuActivity.listId = listId;
                    MenuActivity.listTitle = listTitle;
                    MenuActivity.listLink = listLink;
                    MenuActivity.listContent = listContent;
                    MenuActivity.listType = listType;
                    MenuActivity.listImageUrl = listImageurl;
                    MenuActivity.listStatus = listStatus;
                    MenuActivity.listDate = listDate;
                    MenuActivity.isGetAdvFinish = true;
                }
                else if(activeActivity.equals(SpecialAdvActivity.class.getSimpleName())){
                    SpecialAdvActivity.listId = listId;
                    SpecialAdvActivity.listTitle = listTitle;
                    SpecialAdvActivity.listLink = listLink;
                    SpecialAdvActivity.listContent = listContent;
                    SpecialAdvActivity.listType = listType;
                    SpecialAdvActivity.listImageUrl = listImageurl;
                    SpecialAdvActivity.listStatus = listStatus;
                    SpecialAdvActivity.listDate = listDate;
                    SpecialAdvActivity.isGetAdvFinish = true;
                    SpecialAdvActivity.AllCount=model.AllCount;
                }


            }
        }
        catch (Exception error){
            // On any failure both flags are set, so either screen stops waiting. The arrays keep
            // whatever they held before.
            MenuActivity.isGetAdvFinish=true;
            SpecialAdvActivity.isGetAdvFinish=true;
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    /**
     * Reports the exception message and location to the server by starting a new ErrorReportServer
     * task.
     */
    protected void reportError(Exception error,String location){
        ErrorReportServer errReport=new ErrorReportServer(context,location,error.getMessage());
        errReport.execute();
    }
}
