/*
 * Loads the adverts whose ids are in a given list and publishes them to FavoriteActivity's static
 * lists. doInBackground sends the ids as a JSON array body and returns the raw reply.
 * onPostExecute parses the reply as an AdvModel and copies each advert's fields into parallel
 * arrays. It assigns those arrays only while FavoriteActivity is the top activity.
 * FavoriteActivity.isGetAdvFinish is cleared at the start and set only when the lists are
 * published, and exceptions go to ErrorReportServer.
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
import java.util.ArrayList;

import ssgh.app.amlakyasami.FavoriteActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.model.AdvModel;

public class GetFavoriteAdvServer extends AsyncTask{
	private String Link = "";
	private String res = "";
	private Context context;
	int TIMEOUT_VALUE = 10000;
	/**
	 * The caller's list itself is kept, not a copy, and is serialized in doInBackground.
	 */
	private ArrayList<String> Posts;

	public GetFavoriteAdvServer(Context context,ArrayList<String> list) {
		this.context = context;
		Link = context.getString(R.string.host_root_address) + context.getString(R.string.php_get_favorite_post);
		Posts=list;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			FavoriteActivity.isGetAdvFinish=false;
			Gson gson = new Gson();
			// The post ids are sent as a raw JSON array
			String json_str = gson.toJson(Posts);

			URL url = new URL(Link);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT_VALUE);
			conn.setReadTimeout(TIMEOUT_VALUE);

			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			// For ids "12" and "15" the body is ["12","15"], with no form field name, unlike the
			// other requests.
			wr.write(json_str);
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
			// Stays empty on failure; that parses to null, so model.adv below throws, the error is
			// reported and isGetAdvFinish stays false.
			res = sb.toString();
		} catch (Exception e) {
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}

		return res;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			Gson gson = new Gson();

			AdvModel model = gson.fromJson(result.toString(),AdvModel.class);

			int size=model.adv.size();
			// Parallel arrays: index i of each holds the same advert, in the reply's order; an
			// empty adv list gives empty arrays that are still published.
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
				listImageUrl[i]=model.adv.get(i).getImageurl();
				listStatus[i]=model.adv.get(i).getStatus();
				listDate[i]=model.adv.get(i).getDate();
			}


			// Only publish the lists if the favorites screen is still in front
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String topActivityName = cn.getShortClassName().substring(1);
			// When another screen is on top, the parsed data is dropped and the flag stays false.
			if(topActivityName.equals(FavoriteActivity.class.getSimpleName())){
				FavoriteActivity.listId=listId;
				FavoriteActivity.listTitle=listTitle;
				FavoriteActivity.listLink=listLink;
				FavoriteActivity.listContent=listContent;
				FavoriteActivity.listType=listType;
				FavoriteActivity.listImageUrl=listImageUrl;
				FavoriteActivity.listStatus=listStatus;
				FavoriteActivity.listDate=listDate;

				FavoriteActivity.isGetAdvFinish=true;

			}
		} catch (Exception e) {
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
	}
	/**
	 * Reports through a separate ErrorReportServer task with the exception's message; nothing is
	 * rethrown.
	 */
	protected void reportError(Exception exception, String location) {
		new ErrorReportServer(context,location,exception.getMessage()).execute();
	}
}
