/*
 * Posts a new property listing to the server in the background and reports the outcome through
 * static fields. The constructor stores every form value and joins the picture names into one
 * tilde-separated string. doInBackground adds the saved username, URL-encodes all pairs into one
 * form body, sends it and returns the reply text. onPostExecute, on the UI thread, parses that
 * reply as JSON and sets AddAdvFragment.isFinish and AddAdvFragment.res. Any exception in either
 * step goes to reportError, which starts an ErrorReportServer task.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

import ssgh.app.amlakyasami.AddAdvFragment;
import ssgh.app.amlakyasami.R;

public class AddAdvServer extends AsyncTask {
    /**
     * Target address, built in the constructor from two string resources: the host root followed
     * by the insert path.
     */
    private String Link = "";
    private Context context;
    /**
     * res holds the raw reply text; it stays empty if the request fails, and onPostExecute then
     * cannot parse it.
     */
    private String CatId = "", res = "", Title = "";

    private String Deccription = "", moamele = "", melk = "", shahr = "",
            mantaghe = "", metrazh = "", pricekol = "", pricemetri = "", pricerahn = "",
            priceejare = "", otagh = "", asansor = "", parking = "", sanad = "",
            senbana = "", tabaghe = "", tedadtabaghat = "", tedadvahedhartabaghe = "",
            tedadvahedkol = "", kabinet = "", wc = "", kafposh = "", nama = "",
            sokonat = "", sayeremkanat = "", cp_ownername = "", cp_owneremail = "",
            cp_ownermobile = "", cp_ownertell = "";

    private SharedPreferences sp;
    /**
     * Picture names joined with '~', one slot per array entry, sent as the single picnames field.
     */
    private String PicNames = "";
    /**
     * Milliseconds applied to both the connect and the read timeout.
     */
    int TIMEOUT_VALUE = 10000;

    /**
     * Each string that doInBackground sends goes through URLEncoder.encode, which throws on null;
     * that is caught and reported, and the reply stays empty, so unused fields need empty strings
     * rather than null.
     */
    public AddAdvServer(Context context, String Title, String Deccription, String moamele, String melk, String shahr,
                        String mantaghe, String metrazh, String pricekol, String pricemetri, String pricerahn,
                        String priceejare, String otagh, String asansor, String parking, String sanad,
                        String senbana, String tabaghe, String tedadtabaghat, String tedadvahedhartabaghe,
                        String tedadvahedkol, String kabinet, String wc, String kafposh, String nama,
                        String sokonat, String sayeremkanat, String cp_ownername,
                        String cp_owneremail, String cp_ownermobile, String cp_ownertell, String CatId, String[] PicNames) {
        this.context = context;
        Link = context.getString(R.string.host_root_address) + context.getString(R.string.php_insert_adv);
        this.Deccription = Deccription;
        this.Title = Title;
        this.moamele = moamele;
        this.melk = melk;
        this.shahr = shahr;
        this.mantaghe = mantaghe;
        this.metrazh = metrazh;
        this.pricekol = pricekol;
        this.pricemetri = pricemetri;
        this.pricerahn = pricerahn;
        this.priceejare = priceejare;
        this.otagh = otagh;
        this.asansor = asansor;
        this.parking = parking;
        this.sanad = sanad;
        this.senbana = senbana;
        this.tabaghe = tabaghe;
        this.tedadtabaghat = tedadtabaghat;
        this.tedadvahedhartabaghe = tedadvahedhartabaghe;
        this.tedadvahedkol = tedadvahedkol;
        this.kabinet = kabinet;
        this.wc = wc;
        this.kafposh = kafposh;
        this.nama = nama;
        this.sokonat = sokonat;
        this.sayeremkanat = sayeremkanat;
        this.cp_ownername = cp_ownername;
        this.cp_owneremail = cp_owneremail;
        this.cp_ownermobile = cp_ownermobile;
        this.cp_ownertell = cp_ownertell;
        this.CatId = CatId;
        // Null entries keep their slot as an empty name, so positions survive: {"a.jpg", null,
        // "b.jpg"} builds "a.jpg~~b.jpg~", and the trim gives "a.jpg~~b.jpg". A null or empty
        // array leaves PicNames as the empty string.
        if (PicNames != null) {
            for (int i = 0; i < PicNames.length; i++) {
                if (i < PicNames.length && PicNames[i] != null)
                    this.PicNames = this.PicNames + PicNames[i] + '~';
                else
                    this.PicNames = this.PicNames + '~';
            }
            // Drop the trailing separator
            if (this.PicNames.length() > 0)
                this.PicNames = this.PicNames.substring(0, this.PicNames.length() - 1);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // The username comes from the private "userData" preferences; if none is stored, an
            // empty string is sent.
            sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            StringBuilder sb;
            // Each key and value is URL-encoded, and the pairs are joined with '&' into an
            // application/x-www-form-urlencoded body.
            String data = URLEncoder.encode("title", "UTF8") + "=" + URLEncoder.encode(Title, "UTF8");
            data += "&" + URLEncoder.encode("username", "UTF8") + "=" + URLEncoder.encode(sp.getString("username", ""), "UTF8");
            data += "&" + URLEncoder.encode("postcontent", "UTF8") + "=" + URLEncoder.encode(Deccription, "UTF8");
            data += "&" + URLEncoder.encode("moamele", "UTF8") + "=" + URLEncoder.encode(moamele, "UTF8");
            data += "&" + URLEncoder.encode("melk", "UTF8") + "=" + URLEncoder.encode(melk, "UTF8");
            data += "&" + URLEncoder.encode("shahr", "UTF8") + "=" + URLEncoder.encode(shahr, "UTF8");
            data += "&" + URLEncoder.encode("mantaghe", "UTF8") + "=" + URLEncoder.encode(mantaghe, "UTF8");
            data += "&" + URLEncoder.encode("metrazh", "UTF8") + "=" + URLEncoder.encode(metrazh, "UTF8");
            // Only one price pair is sent, chosen by an exact match on moamele: the first label
            // sends pricekol and pricemetri, the second sends pricerahn and priceejare, and any
            // other value sends none of the four.
            if (moamele.equals("خرید و فروش")) {
                data += "&" + URLEncoder.encode("pricekol", "UTF8") + "=" + URLEncoder.encode(pricekol, "UTF8");
                data += "&" + URLEncoder.encode("pricemetri", "UTF8") + "=" + URLEncoder.encode(pricemetri, "UTF8");
            } else if (moamele.equals("رهن و اجاره")) {
                data += "&" + URLEncoder.encode("pricerahn", "UTF8") + "=" + URLEncoder.encode(pricerahn, "UTF8");
                data += "&" + URLEncoder.encode("priceejare", "UTF8") + "=" + URLEncoder.encode(priceejare, "UTF8");
            }
            data += "&" + URLEncoder.encode("otagh", "UTF8") + "=" + URLEncoder.encode(otagh, "UTF8");
            data += "&" + URLEncoder.encode("asansor", "UTF8") + "=" + URLEncoder.encode(asansor, "UTF8");
            data += "&" + URLEncoder.encode("parking", "UTF8") + "=" + URLEncoder.encode(parking, "UTF8");
            data += "&" + URLEncoder.encode("sanad", "UTF8") + "=" + URLEncoder.encode(sanad, "UTF8");
            data += "&" + URLEncoder.encode("senbana", "UTF8") + "=" + URLEncoder.encode(senbana, "UTF8");
            data += "&" + URLEncoder.encode("tabaghe", "UTF8") + "=" + URLEncoder.encode(tabaghe, "UTF8");
            data += "&" + URLEncoder.encode("tedadtabaghat", "UTF8") + "=" + URLEncoder.encode(tedadtabaghat, "UTF8");
            data += "&" + URLEncoder.encode("tedadvahedhartabaghe", "UTF8") + "=" + URLEncoder.encode(tedadvahedhartabaghe, "UTF8");
            data += "&" + URLEncoder.encode("tedadvahedkol", "UTF8") + "=" + URLEncoder.encode(tedadvahedkol, "UTF8");
            data += "&" + URLEncoder.encode("kabinet", "UTF8") + "=" + URLEncoder.encode(kabinet, "UTF8");
            data += "&" + URLEncoder.encode("wc", "UTF8") + "=" + URLEncoder.encode(wc, "UTF8");
            data += "&" + URLEncoder.encode("kafposh", "UTF8") + "=" + URLEncoder.encode(kafposh, "UTF8");
            data += "&" + URLEncoder.encode("nama", "UTF8") + "=" + URLEncoder.encode(nama, "UTF8");
            data += "&" + URLEncoder.encode("sokonat", "UTF8") + "=" + URLEncoder.encode(sokonat, "UTF8");
            data += "&" + URLEncoder.encode("sayeremkanat", "UTF8") + "=" + URLEncoder.encode(sayeremkanat, "UTF8");
            data += "&" + URLEncoder.encode("cp_ownername", "UTF8") + "=" + URLEncoder.encode(cp_ownername, "UTF8");
            data += "&" + URLEncoder.encode("cp_owneremail", "UTF8") + "=" + URLEncoder.encode(cp_owneremail, "UTF8");
            data += "&" + URLEncoder.encode("cp_ownermobile", "UTF8") + "=" + URLEncoder.encode(cp_ownermobile, "UTF8");
            data += "&" + URLEncoder.encode("cp_ownertell", "UTF8") + "=" + URLEncoder.encode(cp_ownertell, "UTF8");
            data += "&" + URLEncoder.encode("catid", "UTF8") + "=" + URLEncoder.encode(CatId, "UTF8");
            data += "&" + URLEncoder.encode("picnames", "UTF8") + "=" + URLEncoder.encode(PicNames, "UTF8");

            URL url = new URL(Link);
            URLConnection conn = url.openConnection();

            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);

            // Enables the request body; for an HTTP link this also switches the method from GET to
            // POST.
            conn.setDoOutput(true);

            // The writer uses the platform default charset, which does not matter here because the
            // body is already plain URL-encoded ASCII.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();

            // Opening the input stream completes the request and waits for the reply; on an HTTP
            // connection an error status surfaces as an IOException, handled by the catch below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            wr.close();
            reader.close();

            // Reply lines are appended without separators, so a multi-line reply becomes one
            // string before the JSON parse.
            res = sb.toString();

        } catch (Exception e) {
            // The location code is the class's simple name plus a line number read from the
            // current thread's stack trace at index 2; res is left untouched, so an empty string
            // is returned.
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object o) {
        try {
            // After a failed request o is an empty string, which JSONObject rejects, so a second
            // error is reported and the fragment fields stay unchanged.
            JSONObject obj = new JSONObject(o.toString());
            // The reply must carry a "result" key, or getString throws. "OK" sets both fields; any
            // other value is copied into res, and isFinish is left as it was, never reset to false
            // here.
            if (obj.getString("result").equals("OK")) {
                AddAdvFragment.isFinish = true;
                AddAdvFragment.res = "OK";
            } else {
                AddAdvFragment.res = obj.getString("result");
            }
        } catch (Exception e) {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * e.getMessage() may be null; ErrorReportServer passes it through String.valueOf, so it
     * arrives as the text "null".
     */
    protected void reportError(Exception e, String ErrorLocationCode) {
        new ErrorReportServer(context, ErrorLocationCode, e.getMessage()).execute();
    }
}
