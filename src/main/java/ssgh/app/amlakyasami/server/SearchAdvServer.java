/*
 * Sends a property-advert search to the server as a URL-encoded POST in the background and copies
 * the parsed results into static fields of SearchAdvActivity. The constructor stores the filters
 * and builds the endpoint from two string resources. doInBackground posts the form and returns the
 * raw response body, and onPostExecute parses it with Gson into AdvModel and splits the adverts
 * into parallel arrays. SearchAdvActivity.isGetAdvFinish is set false before the request and true
 * only after the lists and AllCount are assigned, so it brackets the update.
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

public class SearchAdvServer extends AsyncTask {
    private Context context;
    private String Link = "";
    /**
     * Holds the response body; it stays "" when the request fails, and that empty string is what
     * doInBackground returns.
     */
    private String res = "";
    private String Page = "1";
    private String CategoryId = "";

    private String searchType;
    private String searchMelk;
    private String searchCity;
    private String searchMantaghe;
    private String searchOtagh;
    private String searchSenBana;
    private String searchMetrazMin;
    private String searchMetrazMax;
    private String searchPriceMin;
    private String searchPriceMax;

    /**
     * In milliseconds, applied separately to connecting and to reading, so each phase gives up
     * after 10 seconds.
     */
    int TIMEOUT_VALUE=10000;

    public SearchAdvServer(Context context, int page, String categoryId,
                                   String searchType,String searchMelk,String searchCity,
                                   String searchMantaghe,String searchOtagh,String searchSenBana,
                                   String searchMetrazMin,String searchMetrazMax,
                                   String searchPriceMin,String searchPriceMax) {
        this.context = context;
        this.Link = this.context.getString(R.string.host_root_address) + this.context.getString(R.string.php_search_post);
        // The page number is sent as text, so page 3 becomes "3".
        this.Page = "" + page;
        this.CategoryId = categoryId;
        this.searchType = searchType;
        this.searchMelk = searchMelk;
        this.searchCity = searchCity;
        this.searchMantaghe = searchMantaghe;
        this.searchOtagh = searchOtagh;
        this.searchSenBana = searchSenBana;
        this.searchMetrazMin = searchMetrazMin;
        this.searchMetrazMax = searchMetrazMax;
        this.searchPriceMin = searchPriceMin;
        this.searchPriceMax = searchPriceMax;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            SearchAdvActivity.isGetAdvFinish = false;
            // Each pair is encoded as name=value and joined with "&". For example, page 2 and
            // category "5" start the body as "page=2&category=5". A null filter makes
            // URLEncoder.encode throw, which skips the request and goes to the catch.
            String data = URLEncoder.encode("page", "UTF8") + "=" + URLEncoder.encode(Page, "UTF8");
            data += "&" + URLEncoder.encode("category", "UTF8") + "=" + URLEncoder.encode(CategoryId, "UTF8");

            data += "&" + URLEncoder.encode("searchtype", "UTF8") + "=" + URLEncoder.encode(searchType, "UTF8");
            data += "&" + URLEncoder.encode("searchmelk", "UTF8") + "=" + URLEncoder.encode(searchMelk, "UTF8");
            data += "&" + URLEncoder.encode("searchcity", "UTF8") + "=" + URLEncoder.encode(searchCity, "UTF8");
            data += "&" + URLEncoder.encode("searchmantaghe", "UTF8") + "=" + URLEncoder.encode(searchMantaghe, "UTF8");
            data += "&" + URLEncoder.encode("searchotagh", "UTF8") + "=" + URLEncoder.encode(searchOtagh, "UTF8");
            // These four fields are always sent with empty values, whatever filters the caller
            // passed.
            data += "&" + URLEncoder.encode("tabaghe", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
            data += "&" + URLEncoder.encode("asansor", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
            data += "&" + URLEncoder.encode("parking", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
            data += "&" + URLEncoder.encode("tedad_vahed_har_tabaghe", "UTF8") + "=" + URLEncoder.encode("", "UTF8");
            data += "&" + URLEncoder.encode("searchsenbana", "UTF8") + "=" + URLEncoder.encode(searchSenBana, "UTF8");
            data += "&" + URLEncoder.encode("searchmetrazmin", "UTF8") + "=" + URLEncoder.encode(searchMetrazMin, "UTF8");
            data += "&" + URLEncoder.encode("searchmetrazmax", "UTF8") + "=" + URLEncoder.encode(searchMetrazMax, "UTF8");
            data += "&" + URLEncoder.encode("searchpricemin", "UTF8") + "=" + URLEncoder.encode(searchPriceMin, "UTF8");
            data += "&" + URLEncoder.encode("searchpricemax", "UTF8") + "=" + URLEncoder.encode(searchPriceMax, "UTF8");

            URL url = new URL(Link);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);

            // Enabling output makes the connection send the form as a POST body.
            conn.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // Asking for the input stream after the flush sends the request and waits for the
            // reply, within the read timeout.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so a multi-line reply is joined into one string with
            // nothing between the lines.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            wr.close();
            rd.close();
            res = sb.toString();
        } catch (Exception e) {
            // The location label combines the class name with a line number taken from the current
            // thread's stack trace.
            reportError(e,this.getClass().getSimpleName() + " Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            // An empty response makes Gson return null, so the next line throws and the catch
            // reports it. isGetAdvFinish then stays false because the assignment below is skipped.
            AdvModel advModel = new Gson().fromJson(result.toString(), AdvModel.class);
            if (advModel.result.equals("OK")) {
                // Every array has one slot per advert, so the same index in each array describes
                // the same advert.
                String[] _id = new String[advModel.adv.size()];
                String[] _title = new String[advModel.adv.size()];
                String[] _link = new String[advModel.adv.size()];
                String[] _content = new String[advModel.adv.size()];
                String[] _status = new String[advModel.adv.size()];
                String[] _image_url = new String[advModel.adv.size()];
                String[] _type = new String[advModel.adv.size()];
                String[] _date = new String[advModel.adv.size()];
                for (int i = 0; i < _id.length; i++) {
                    _id[i] = advModel.adv.get(i).getId();
                    _title[i] = advModel.adv.get(i).getTitle();
                    _link[i] = advModel.adv.get(i).getLink();
                    _content[i] = advModel.adv.get(i).getContent();
                    _type[i] = advModel.adv.get(i).getType();
                    _status[i] = advModel.adv.get(i).getStatus();
                    _image_url[i] = advModel.adv.get(i).getImageurl();
                    _date[i] = advModel.adv.get(i).getDate();
                }
                // Whole arrays are replaced rather than appended to, so only the latest page of
                // results is kept.
                SearchAdvActivity.listId = _id;
                SearchAdvActivity.listTitle = _title;
                SearchAdvActivity.listLink = _link;
                SearchAdvActivity.listContent = _content;
                SearchAdvActivity.listType = _type;
                SearchAdvActivity.listImageUrl = _image_url;
                SearchAdvActivity.listStatus = _status;
                SearchAdvActivity.listDate = _date;
                SearchAdvActivity.AllCount = advModel.AllCount;
            } else {
                // On a non-"OK" result only the count is cleared; the lists from the previous
                // search are left in place.
                SearchAdvActivity.AllCount = 0;
            }
            SearchAdvActivity.isGetAdvFinish = true;
        } catch (Exception e) {
            reportError(e,this.getClass().getSimpleName() + " Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    /**
     * Starts a separate ErrorReportServer task with the location and the exception message, which
     * can be null.
     */
    protected void reportError(Exception e,String location) {
        ErrorReportServer error = new ErrorReportServer(context,location, e.getMessage());
        error.execute();
    }
}
