/*
 * Fetches two city lists and shares them with the search, add-advert and request forms.
 * doInBackground reads the whole reply without sending a body. onPostExecute parses the reply as a
 * CityModel. Only when its result is "OK" and MainActivity is on top does it assign both lists to
 * each of the three fragments and set each fragment's isGetCityFinish flag.
 */
package ssgh.app.amlakyasami.server;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import ssgh.app.amlakyasami.AddAdvFragment;
import ssgh.app.amlakyasami.MainActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.RequestFragment;
import ssgh.app.amlakyasami.SearchFragment;
import ssgh.app.amlakyasami.model.CityModel;

/**
 * Fetches both city lists with no request parameters and hands them to the three tab forms.
 */
public class GetCityServer extends AsyncTask{
	private String Link = "";
	/**
	 * Left empty on failure; Gson parses that to null, so model.result in onPostExecute throws and
	 * the error is reported with no flag set.
	 */
	private String response = "";
	private Context context;
	int TIMEOUT_VALUE = 10000;

	public GetCityServer(Context context) {
		this.context = context;
		Link=context.getString(R.string.host_root_address)+context.getString(R.string.php_get_cities);
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			URL url = new URL(Link);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT_VALUE);
			conn.setReadTimeout(TIMEOUT_VALUE);

			conn.setDoOutput(true);

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Read the server response
			while ((line = reader.readLine()) != null){
				sb.append(line);
			}
			reader.close();
			response = sb.toString();
		} catch (Exception e) {
			// The location is the simple class name plus the line number from the third stack
			// frame.
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}

		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			Gson gson = new Gson();
			CityModel model = gson.fromJson(result.toString(),CityModel.class);
			if(model.result.equals("OK")) {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				// A leading dot is dropped from the short class name, so ".MainActivity" matches
				// "MainActivity".
				String topActivityName = cn.getShortClassName().substring(1);
				if (topActivityName.equals(MainActivity.class.getSimpleName())) {
					// The ViewPager builds the neighbouring tabs too, so all three forms get the lists.
					SearchFragment.varamin_humeList = model.city_hume;
					SearchFragment.varamin_markaziList = model.city_markazi;
					SearchFragment.isGetCityFinish=true;
					AddAdvFragment.varamin_humeList = model.city_hume;
					AddAdvFragment.varamin_markaziList = model.city_markazi;
					AddAdvFragment.isGetCityFinish=true;
					RequestFragment.varamin_humeList = model.city_hume;
					RequestFragment.varamin_markaziList = model.city_markazi;
					RequestFragment.isGetCityFinish=true;
				}
			}
		} catch (Exception e) {
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
	}
	protected void reportError(Exception exception, String location) {
		new ErrorReportServer(context,location,exception.getMessage()).execute();
	}
}
