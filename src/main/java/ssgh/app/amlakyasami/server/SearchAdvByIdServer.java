/*
 * Looks up advertisements by property code. It POSTs the code as the "codemelk" form field and
 * parses the reply with Gson into an AdvModel. On an "OK" result, each advertisement's fields are
 * copied into eight parallel string arrays. Those arrays and AllCount are published on
 * SearchAdvActivity's static fields whichever screen is in front; other results set AllCount to 0.
 * SearchAdvActivity.isGetAdvFinish is cleared at the start of the request and set after either
 * branch. Exceptions are reported through ErrorReportServer.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.SearchAdvActivity;
import ssgh.app.amlakyasami.model.AdvModel;

/**
 * Search advertisements by property id
 */
public class SearchAdvByIdServer extends AsyncTask {
    private Context context;
    private String Link="";
    /**
     * Sent unchanged as the "codemelk" value. If it is null, URLEncoder throws, and the error is
     * reported before any request is made.
     */
    private String MelkId;
    private String response="";
    int TIMEOUT_VALUE = 10000;


    public SearchAdvByIdServer(Context contextArg, String melkId) {
        context=contextArg;
        Link=context.getString(R.string.host_root_address)+context.getString(R.string.php_search_post_by_id);
        MelkId=melkId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            SearchAdvActivity.isGetAdvFinish=false;
            // For example, a code of 1024 gives the body "codemelk=1024".
            String data= URLEncoder.encode("codemelk","UTF8")+"="+URLEncoder.encode(MelkId,"UTF8");
            URL url= new URL(Link);
            URLConnection conn=url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            // Allows writing the form body to the connection, which makes the HTTP request a POST.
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
        // Returns the empty string when any step above failed; Gson then yields null and
        // onPostExecute throws.
        return  response;

    }
    @Override
    protected void onPostExecute(Object args) {
        try{
            Gson gson=new Gson();
            AdvModel model=gson.fromJson(args.toString(),AdvModel.class);
            if (model.result.equals("OK"))
            {
                int size=model.adv.size();
                String[] listId = new String[size];
                String[] listTitle = new String[size];
                String[] listLink = new String[size];
                String[] listContent = new String[size];
                String[] listImageurl = new String[size];
                String[] listStatus = new String[size];
                String[] listType = new String[size];
                String[] listDate = new String[size];
                // Each array is filled at the same index, so position i across all lists describes
                // one advertisement.
                for (int i = 0; i < size; i++) {
                    listId[i]=model.adv.get(i).getId();
                    listTitle[i]=model.adv.get(i).getTitle();
                    listLink[i]=model.adv.get(i).getLink();
                    listContent[i]=model.adv.get(i).getContent();
                    listType[i]=model.adv.get(i).getType();
                    listStatus[i]=model.adv.get(i).getStatus();
                    listImageurl[i]=model.adv.get(i).getImageurl();
                    listDate[i] = model.adv.get(i).getDate();
                }
                // Unlike the other list loaders, this publishes without checking which activity is
                // at the top of the task.
                SearchAdvActivity.listId=listId;
                SearchAdvActivity.listTitle=listTitle;
                SearchAdvActivity.listLink=listLink;
                SearchAdvActivity.listContent=listContent;
                SearchAdvActivity.listType=listType;
                SearchAdvActivity.listImageUrl=listImageurl;
                SearchAdvActivity.listStatus= listStatus;
                SearchAdvActivity.listDate= listDate;
                SearchAdvActivity.AllCount=model.AllCount;
            }
            else {
                // A non-"OK" result reports zero matches and leaves the earlier arrays in place.
                SearchAdvActivity.AllCount=0;
            }
            // Set after both branches, so SearchAdvActivity stops waiting on a match and on no
            // match. It stays false only when an exception skips this line.
            SearchAdvActivity.isGetAdvFinish=true;
        }
        catch (Exception error){
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    /**
     * Starts a separate ErrorReportServer task with the exception message and the location string.
     */
    protected void reportError(Exception error,String location){
        ErrorReportServer errReport=new ErrorReportServer(context,location,error.getMessage());
        errReport.execute();
    }
}
