/*
 * Loads one page of adverts for a category and publishes them to SearchAdvActivity's static lists.
 * doInBackground posts page and category as form fields and returns the raw reply. onPostExecute
 * parses the reply as an AdvModel and copies each advert's fields into parallel arrays. It assigns
 * those arrays, with AllCount, only while MainActivity is the top activity.
 * SearchAdvActivity.isGetAdvFinish marks when the data is ready, and failures go to
 * ErrorReportServer.
 */
package ssgh.app.amlakyasami.server;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ssgh.app.amlakyasami.MainActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.SearchAdvActivity;
import ssgh.app.amlakyasami.model.AdvModel;

public class GetAdvServer extends AsyncTask{
	private String Link = "";
	/**
	 * Stays null when the request fails, so onPostExecute takes its failure branch.
	 */
	private String res = null;
	private String Page = "0";
	private String CatId = "0";
	private Context context;
	int TIMEOUT_VALUE = 10000;

	public GetAdvServer(Context context,int Page,String CatId) {
		this.context = context;
		Link= context.getString(R.string.host_root_address) + context.getString(R.string.php_get_adv);
		// The page number is sent as text, so page 2 becomes "2".
		this.Page = "" + Page;
		this.CatId=CatId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			SearchAdvActivity.isGetAdvFinish=false;
			String data = URLEncoder.encode("page", "UTF8")+ "=" + URLEncoder.encode(Page, "UTF8");
			// With page 2 and category "5" the body is "page=2&category=5".
			data += "&" + URLEncoder.encode("category", "UTF8") + "=" + URLEncoder.encode(CatId, "UTF8");
			URL url = new URL(Link);
			URLConnection conn = url.openConnection();
			// Each limit is 10 s, applied separately to connecting and to reading.
			conn.setConnectTimeout(TIMEOUT_VALUE);
			conn.setReadTimeout(TIMEOUT_VALUE);

			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			wr.write(data);
			wr.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Read the server response
			while ((line = reader.readLine()) != null){
				sb.append(line);
			}
			wr.close();
			reader.close();
			res = sb.toString();
		} catch (Exception e) {
			// The location combines the simple class name with the line number taken from the
			// third stack frame.
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}

		return res;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			Gson gson = new Gson();
			if (result != null) {
				AdvModel model = gson.fromJson(result.toString(), AdvModel.class);
				// An empty reply parses to null, so model.adv throws here and is reported.
				// isGetAdvFinish then stays false. A failed request has no reply and takes the
				// branch below.
				int size=model.adv.size();
				// Parallel arrays: index i of each holds the same advert, in the reply's order.
				String[] listId=new String[size];
				String[] listTitle=new String[size];
				String[] listLink=new String[size];
				String[] listContent=new String[size];
				String[] listImageUrl=new String[size];
				String[] listStatus=new String[size];
				String[] listDate=new String[size];
				String[] listType=new String[size];

				for (int i=0;i<size;++i){
					listId[i]=model.adv.get(i).getId();
					listTitle[i]=model.adv.get(i).getTitle();
					listLink[i]=model.adv.get(i).getLink();
					listContent[i]=model.adv.get(i).getContent();
					listType[i]=model.adv.get(i).getType();
					listStatus[i]=model.adv.get(i).getStatus();
					listImageUrl[i]=model.adv.get(i).getImageurl();
					listDate[i]=model.adv.get(i).getDate();
				}


				// Only publish the lists if the main screen is still in front
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				String topActivityName = cn.getShortClassName().substring(1);
				// When another screen is in front, nothing is published and isGetAdvFinish stays
				// false.
				if(topActivityName.equals(MainActivity.class.getSimpleName())){
					SearchAdvActivity.listId=listId;
					SearchAdvActivity.listTitle=listTitle;
					SearchAdvActivity.listLink=listLink;
					SearchAdvActivity.listContent=listContent;
					SearchAdvActivity.listType=listType;
					SearchAdvActivity.listImageUrl=listImageUrl;
					SearchAdvActivity.listStatus=listStatus;
					SearchAdvActivity.listDate=listDate;
					// AllCount comes from the reply as a whole, not from this page's size.
					SearchAdvActivity.AllCount=model.AllCount;

					SearchAdvActivity.isGetAdvFinish=true;
				}
			}
			else{
				// After a failed request no advert lists are replaced; only the count is zeroed
				// and the flag set, so readers see zero results.
				SearchAdvActivity.AllCount=0;
				SearchAdvActivity.isGetAdvFinish=true;
			}
		} catch (Exception e) {
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
	}
	/**
	 * Reports through a separate ErrorReportServer task using the exception's message; nothing is
	 * rethrown.
	 */
	protected void reportError(Exception exception, String location) {
		new ErrorReportServer(context,location,exception.getMessage()).execute();
	}
}
