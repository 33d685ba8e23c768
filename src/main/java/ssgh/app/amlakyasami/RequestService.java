/*
 * Polls the server in the background for listings that match the saved request settings, and
 * raises a notification when the newest result changes. onCreate stores the application context in
 * the static _ctx and starts a Timer. After a five-second delay, and then every ten seconds, the
 * Timer sends an empty message to pollHandler, which starts a new GetRequestServer. Each task
 * reads the request_setting preferences when it is built, posts them as a form in doInBackground,
 * and in onPostExecute parses the reply with Gson and compares the first listing's id with the
 * stored request_last_id. showNotification posts the notification, lets Glide fill in the image,
 * and then stores the id so the same listing is not announced twice.
 */
package ssgh.app.amlakyasami;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.model.AdvModel;
import ssgh.app.amlakyasami.server.ErrorReportServer;

public class RequestService extends Service 
{
    /**
     * Built with the no-argument Handler constructor while the service is created on the main
     * thread, so handleMessage runs on that thread; this lets the Timer thread start
     * GetRequestServer, whose execute belongs on the main thread, without calling it directly.
     */
    private final Handler pollHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	// A fresh task is needed for every message because an AsyncTask instance can run only
        	// once; building it here also rereads the current preferences.
        	new GetRequestServer().execute();
        }
    };

    /**
     * Shared by the service and its inner task and set in onCreate, onBind and onStartCommand;
     * GetRequestServer reads preferences and resources through it, so it must be set before the
     * first tick.
     */
    private static Context _ctx;
    /**
     * Poll period; with the 5000 ms start delay in startService, polls fire at about 5 s, 15 s, 25
     * s and so on after creation.
     */
    private static Integer NOTI_PERIOD_IN_SECOND = 10;
    
    @Override
    public void onCreate() 
    {
        // Set before startService so _ctx is ready well before the first tick five seconds later.
        _ctx = getApplicationContext();
        super.onCreate();
        startService();
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
    	_ctx = getApplicationContext();
        return null;
    }

    @Override
    public void onDestroy() 
    {
        // Cancels the timer stored by the latest startService; without this the Timer thread would
        // keep posting messages after the service is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) 
    {
    	timer.cancel();
        return _ctx.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    { 
        _ctx = getApplicationContext();
        // START_STICKY asks the system to recreate the service after killing it, which reruns
        // onCreate and so restarts polling.
        return START_STICKY;
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the network task to
     * pollHandler on the main thread.
     */
    private class mainTask extends TimerTask 
    {
        public void run() 
        {
            pollHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Static, so onDestroy and stopService cancel whichever timer startService stored last; this
     * first instance is replaced before anything is scheduled on it.
     */
    public static Timer timer = new Timer();

    private void startService() 
    {
    	_ctx = getApplicationContext();
    	timer = new Timer();
        // Fixed-rate ticks keep to the 10 s grid and do not wait for an earlier request to finish.
        timer.scheduleAtFixedRate(new mainTask(), 5000, NOTI_PERIOD_IN_SECOND*1000);
    }
    
	/**
	 * Raw AsyncTask: doInBackground returns the reply body as an Object for onPostExecute; res
	 * starts empty, so a failed request passes an empty string on.
	 */
	public class GetRequestServer extends AsyncTask
    {
        private String Link="";
    	private String res = "";
        int TIMEOUT_VALUE = 10 * 1000;
        
        private String searchType;
        private String searchMelk;
        private String searchCity;
        private String searchMantaghe;
        private String searchMetrazMin;
        private String searchMetrazMax;
        private String searchPriceMin;
        private String searchPriceMax;
        
        /**
         * Criteria are read when the task is constructed on the main thread, so edits to
         * request_setting take effect at the next poll; a missing key becomes an empty string and
         * is sent as an empty form value.
         */
        public GetRequestServer()
        {
        	
        	SharedPreferences sp = _ctx.getSharedPreferences("request_setting",Context.MODE_PRIVATE);
            Link =  _ctx.getString(R.string.host_root_address) +  _ctx.getString(R.string.php_find_request);
            searchType = sp.getString("request_type","");
            searchMelk = sp.getString("request_melk_type","");
            searchCity = sp.getString("request_shahr","");
            searchMantaghe = sp.getString("request_mantaghe","");
            searchMetrazMin = sp.getString("request_metrazh_min","");
            searchMetrazMax = sp.getString("request_metrazh_max","");
            searchPriceMin = sp.getString("request_price_min","");
            searchPriceMax = sp.getString("request_price_max","");
            
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try {
                // Builds a form body of name=value pairs joined by &, each part URL-encoded so
                // spaces and non-ASCII text survive; the fields from parking through searchsenbana
                // are always sent empty.
                String data = URLEncoder.encode("searchtype", "UTF8") + "=" + URLEncoder.encode(searchType, "UTF8");
                data += "&" + URLEncoder.encode("searchmelk", "UTF8") + "=" + URLEncoder.encode(searchMelk, "UTF8");
                data += "&" + URLEncoder.encode("searchcity", "UTF8") + "=" + URLEncoder.encode(searchCity, "UTF8");
                data += "&" + URLEncoder.encode("searchmantaghe", "UTF8") + "=" + URLEncoder.encode(searchMantaghe, "UTF8");
                data += "&" + URLEncoder.encode("parking", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
                data += "&" + URLEncoder.encode("asansor", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
                data += "&" + URLEncoder.encode("searchotagh", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
                data += "&" + URLEncoder.encode("tabaghe", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
                data += "&" + URLEncoder.encode("tedad_vahed_har_tabaghe", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
                data += "&" + URLEncoder.encode("searchsenbana", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
                data += "&" + URLEncoder.encode("searchmetrazmin", "UTF8") + "=" + URLEncoder.encode(searchMetrazMin, "UTF8");
                data += "&" + URLEncoder.encode("searchmetrazmax", "UTF8") + "=" + URLEncoder.encode(searchMetrazMax, "UTF8");
                data += "&" + URLEncoder.encode("searchpricemin", "UTF8") + "=" + URLEncoder.encode(searchPriceMin, "UTF8");
                data += "&" + URLEncoder.encode("searchpricemax", "UTF8") + "=" + URLEncoder.encode(searchPriceMax, "UTF8");

                URL url = new URL(Link);
                URLConnection conn;
                conn = url.openConnection();
                conn.setConnectTimeout(TIMEOUT_VALUE);
                conn.setReadTimeout(TIMEOUT_VALUE);
                // setDoOutput(true) makes the HTTP connection send the body, so the request goes
                // out as a POST; connect and read each time out after 10 s.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Reading the input stream completes the request; lines are appended without
                // separators, so the reply arrives as a single line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                wr.close();
                reader.close();

                res = sb.toString();

            } catch (Exception e)
            {
                // On any failure, such as a bad URL, a timeout or an HTTP error, res stays empty;
                // Gson yields null for an empty string, so onPostExecute then throws on
                // advModel.result and reports again.
                reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
            return res;
        }

        @Override
        protected void onPostExecute(Object res)
        {
            try {
                Gson gson = new Gson();
                // Expects an object with a result string and an adv list; any other shape,
                // including a null model, ends in the catch below.
                AdvModel advModel = gson.fromJson(res.toString(), AdvModel.class);

                if (advModel.result.equals("OK"))
                {
                	String[] id, title, link, content, type, status, imageurl, date;
                	
                	// Parallel arrays indexed like advModel.adv; only element 0, the first listing
                	// in the reply, is passed on.
                	id = new String[advModel.adv.size()];
                    title = new String[advModel.adv.size()];
                    link = new String[advModel.adv.size()];
                    content = new String[advModel.adv.size()];
                    type = new String[advModel.adv.size()];
                    status = new String[advModel.adv.size()];
                    imageurl = new String[advModel.adv.size()];
                    date = new String[advModel.adv.size()];

                    for (int k = 0; k < advModel.adv.size(); k++)
                    {
                        id[k] = advModel.adv.get(k).getId();
                        title[k] = advModel.adv.get(k).getTitle();
                        link[k] = advModel.adv.get(k).getLink();
                        content[k] = advModel.adv.get(k).getContent();
                        type[k] = advModel.adv.get(k).getType();
                        status[k] = advModel.adv.get(k).getStatus();
                        imageurl[k] = advModel.adv.get(k).getImageurl();
                        date[k] = advModel.adv.get(k).getDate();
                    }

                    SharedPreferences sp = _ctx.getSharedPreferences("request_setting",Context.MODE_PRIVATE);
                    String request_last_id = sp.getString("request_last_id","");
                    
                    // Notifies only when the first listing's id differs from the last one
                    // notified. Example: with "41" stored and ids ["42","41"], it posts
                    // notification 42 and stores "42"; the next poll returning the same list finds
                    // "42" equal and stays silent. An empty adv list makes id[0] throw into the
                    // catch, and a non-numeric id fails in parseInt the same way.
                    if(!request_last_id.equals(id[0]))
                        showNotification(Integer.parseInt(id[0]), title[0], content[0], imageurl [0]);
                }
            } catch (Exception e) 
            {
                reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
        
        private void showNotification(Integer rid,String rtitle, String rcontent, String rimageUrl)
        {
        	String channelId = "";
			try 
        	{
				// The custom layout starts with the no_image placeholder icon; Glide replaces it
				// later through notificationTarget.
				RemoteViews mRemoteViews = new RemoteViews(_ctx.getPackageName(), R.layout.custom_notif);
				mRemoteViews.setImageViewResource(R.id.notiIcon, R.drawable.no_image);
				NotificationManager notificationManager = (NotificationManager)_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				mRemoteViews.setTextViewText(R.id.notiTitle, rtitle);
				mRemoteViews.setTextViewText(R.id.notiText, rcontent);
				
				Intent notificationIntent = new Intent(_ctx, AdvShowActivity.class);
				// The listing id reaches AdvShowActivity through its static postId, not as an
				// intent extra, so the value is set when the notification is built, not when it is
				// tapped.
				AdvShowActivity.postId = ""+rid;
				PendingIntent onClickPendingIntent = PendingIntent.getActivity(_ctx, 1, notificationIntent, 0);
				mRemoteViews.setOnClickPendingIntent(R.id.notifLayout, onClickPendingIntent);
				// Notification channels exist only from Android O on; below that, channelId stays
				// empty and the builder posts without one. Reusing the same id on every call keeps
				// a single channel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		        {
		            channelId = "my_channel_01"; // The id of the channel. 
		            CharSequence name = "my_channel"; // The user-visible name of the channel.
		            int importance = NotificationManager.IMPORTANCE_HIGH;
		            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
		            notificationChannel.setDescription("This is my channel");
		            notificationChannel.enableLights(true);
		            notificationChannel.setLightColor(Color.RED);
		            notificationChannel.enableVibration(true);
		            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		            notificationChannel.setShowBadge(false);
		            notificationManager.createNotificationChannel(notificationChannel);
		        }
				// setContent and bigContentView both take mRemoteViews, so the collapsed and
				// expanded views show the same custom layout.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(_ctx,channelId)
                .setSmallIcon(R.mipmap.ic_launcher) 
                .setContentTitle(rtitle) 
                .setContentText(rcontent).setContent(mRemoteViews).setAutoCancel(true);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.bigContentView = mRemoteViews;
                // Glide's NotificationTarget sets the loaded bitmap on notiIcon in mRemoteViews
                // and reposts the notification under rid, so it must get the same RemoteViews,
                // notification and id that notify uses below.
                NotificationTarget notificationTarget = new NotificationTarget(_ctx,R.id.notiIcon,mRemoteViews,notification,rid);
				notificationManager.notify(rid, notification);
				
                RequestOptions options = new RequestOptions()
				        .downsample(DownsampleStrategy.AT_MOST)
				        .circleCrop()
				        .priority(Priority.HIGH);
				
				// The load is asynchronous, so the notification first appears with the placeholder
				// and is updated when the circle-cropped image arrives; the application context
				// ties the load to the application's lifetime.
				Glide.with(_ctx.getApplicationContext())
				        .asBitmap()
				        .load(rimageUrl)
				        .apply(options)
				        .into(notificationTarget);

                // Saved only after notify, and with the synchronous commit, so the next poll sees
                // the new id; if anything above throws, nothing is saved and the listing is tried
                // again on the next poll.
                SharedPreferences sp = _ctx.getSharedPreferences("request_setting",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("request_last_id",""+rid);
                editor.commit();
                
			} catch (Exception e) 
			{
				reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
        }
        
        protected void reportError(Exception e, String location)
        {
            // Hands the caller's label (simple class name plus a line number taken from the
            // current thread's stack trace) and the exception message to the error-report task.
            ErrorReportServer srv = new ErrorReportServer(_ctx, location, e.getMessage());
            srv.execute();
        }
    }
}
