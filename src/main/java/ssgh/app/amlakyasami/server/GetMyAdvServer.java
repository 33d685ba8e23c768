/*
 * Loads one page of the signed-in user's advertisements. doInBackground reads the username from
 * the "userData" preferences and POSTs it with the page number as form fields. onPostExecute
 * parses the reply into an AdvModel and unpacks each advertisement into eight parallel string
 * arrays. It publishes those arrays and AllCount on MyAdvActivity's static fields, but only when
 * MyAdvActivity is the top activity of the most recent task. MyAdvActivity.isGetAdvFinish is
 * cleared at the start. It is set again when results are published or when the server's result is
 * not "OK".
 */
package ssgh.app.amlakyasami.server;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import ssgh.app.amlakyasami.MyAdvActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.model.AdvModel;

/**
 * Runs as an untyped AsyncTask: the String returned by doInBackground arrives in onPostExecute as
 * an Object.
 */
public class GetMyAdvServer extends AsyncTask {
    private SharedPreferences sp;
    private String Link ="";
    private Context context;
    private String response="";
    private String Username="";
    /**
     * Page number sent to the server as the "page" form field.
     */
    private Integer Page=0;
    int TIMEOUT_VALUE=10000;

    public GetMyAdvServer(Context contextArg,int page) {
        context =contextArg;
        Link= context.getString(R.string.host_root_address)+ context.getString(R.string.php_get_post_by_author);
        Page=page;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try{
            // Cleared here and signalled below on MyAdvActivity.
            MyAdvActivity.isGetAdvFinish=false;
            // The username is read only when "loginstatus" is true. Otherwise it stays the empty
            // string and is still sent as the username field.
            sp=context.getSharedPreferences("userData",Context.MODE_PRIVATE);
            if(sp.getBoolean("loginstatus",false)){
                Username=sp.getString("username","");
            }


            // Builds a URL-encoded form body. For example, page 2 and username "user1" give
            // "page=2&username=user1". URLEncoder turns spaces into "+" and non-ASCII characters
            // into UTF-8 percent escapes.
            String data= URLEncoder.encode("page", "UTF8") + "=" + URLEncoder.encode(""+Page, "UTF8");
            data += "&" + URLEncoder.encode("username", "UTF8") + "=" + URLEncoder.encode(Username, "UTF8");

            URL url= new URL(Link);
            URLConnection conn=url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            // Enables writing to the connection's output stream. For an HTTP URL this makes the
            // request a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr=new OutputStreamWriter(conn.getOutputStream());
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
            response=sb.toString();
        }
        catch (Exception error){
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // On any failure this is the empty string, and onPostExecute then fails parsing and
        // reports the error.
        return response;
    }

    @Override
    protected void onPostExecute(Object args) {
        try{
            Gson gson = new Gson();
            AdvModel model=gson.fromJson(args.toString(),AdvModel.class);
            if(model.result.equals("OK")){
                // Every array is sized to the ad count and filled at the same index i, so position
                // i in each list describes the same advertisement.
                int size=model.adv.size();
                String[] listId = new String[size];
                String[] listTitle = new String[size];
                String[] listLink = new String[size];
                String[] listContent = new String[size];
                String[] listImageurl = new String[size];
                String[] listStatus = new String[size];
                String[] listType = new String[size];
                String[] listDate = new String[size];
                for (int i = 0; i < size; i++) {
                    listId[i]=model.adv.get(i).getId();
                    listTitle[i]=model.adv.get(i).getTitle();
                    listLink[i]=model.adv.get(i).getLink();
                    listContent[i]=model.adv.get(i).getContent();
                    listType[i]=model.adv.get(i).getType();
                    listImageurl[i]=model.adv.get(i).getImageurl();
                    listStatus[i]=model.adv.get(i).getStatus();
                    listDate[i]=model.adv.get(i).getDate();
                }
                ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns only the most recent task, and get(0) reads its top
                // activity.
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
                // Only deliver results if the user is still on the "my ads" screen
                String activeActivity= taskInfo.get(0).topActivity.getShortClassName().substring(1);
                // When another screen is in front, no arrays are published and isGetAdvFinish is
                // left as doInBackground set it.
                if(activeActivity.equals(MyAdvActivity.class.getSimpleName()))
                {
                    MyAdvActivity.listId=listId;
                    MyAdvActivity.listTitle=listTitle;
                    MyAdvActivity.listLink=listLink;
                    MyAdvActivity.listContent=listContent;
                    MyAdvActivity.listType=listType;
                    MyAdvActivity.listImageUrl=listImageurl;
                    MyAdvActivity.listStatus= listStatus;
                    MyAdvActivity.listDate= listDate;
                    MyAdvActivity.AllCount=model.AllCount;
                    MyAdvActivity.isGetAdvFinish=true;
                }
            }
            else {
                // A non-"OK" result reports zero ads and leaves the previously published arrays
                // unchanged.
                MyAdvActivity.AllCount=0;
                MyAdvActivity.isGetAdvFinish=true;
            }
        }
        catch (Exception error){
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    /**
     * Starts a separate ErrorReportServer task carrying the exception message and the location
     * string.
     */
    protected void reportError(Exception error,String location){
        ErrorReportServer errReport=new ErrorReportServer(context,location,error.getMessage());
        errReport.execute();
    }
}
