/*
 * Fetches one advert's details by post id and fills the advert screen's static views with them.
 * doInBackground posts the id as a form field, reads the whole reply into response and returns it.
 * onPostExecute, on the UI thread, parses the reply as an AdvDetailModel; only when its result is
 * "OK" and AdvShowActivity is still the top activity does it write each meta field into its text
 * view or hide that field's row. AdvShowActivity.isGetAdvFinish is cleared when the request starts
 * and set again once the reply has been handled without an exception. link, Content and
 * listSlideAddress are handed over through AdvShowActivity's static fields, and exceptions are
 * sent on through ErrorReportServer.
 */
package ssgh.app.amlakyasami.server;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import json.AdvDetailModel;

import ssgh.app.amlakyasami.AdvShowActivity;
import ssgh.app.amlakyasami.R;

public class GetAdvByIdServer extends AsyncTask{
	/**
	 * Built in the constructor from two string resources, the host root followed by the script
	 * path.
	 */
	private String Link = "";
	private String AdvId;
	/**
	 * Stays empty when the request fails; Gson parses an empty string to null, so onPostExecute
	 * then fills nothing.
	 */
	private String response = "";
	private Context context;
	/**
	 * In milliseconds; used for both the connect and the read limit, so each step may wait up to
	 * 10 s.
	 */
	int TIMEOUT_VALUE = 10000;

	public GetAdvByIdServer(Context context,String AdvId) {
		this.context = context;
		this.AdvId = AdvId;
		Link=context.getString(R.string.host_root_address)+context.getString(R.string.php_get_adv_by_id);
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// Cleared before the request so a reader of the flag sees it as pending until
			// onPostExecute sets it again.
			AdvShowActivity.isGetAdvFinish=false;
			// Form-encoded body with one field, for example id 42 gives "postid=42".
			String data = URLEncoder.encode("postid", "UTF8")+ "=" + URLEncoder.encode(AdvId, "UTF8");
			URL url = new URL(Link);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT_VALUE);
			conn.setReadTimeout(TIMEOUT_VALUE);

			// For an HTTP URL, enabling output and writing a body turns the request into a POST.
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
			// Lines are joined without their line breaks, which does not matter for a JSON reply.
			response = sb.toString();
		} catch (Exception e) {
			// The location is the class's simple name plus the line number read from the third
			// frame of the current stack trace.
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}

		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			Gson gson = new Gson();
			AdvDetailModel model = gson.fromJson(result.toString(),AdvDetailModel.class);

			// A null model (empty or failed reply) or a result other than "OK" skips the view
			// updates but still reaches the flag below.
			if(model!=null && model.result.equals("OK")){
				// Stored before the top-activity check, so the link is updated even when the
				// screen is no longer in front.
				AdvShowActivity.link=model.plink;
				// Only fill the views if the advert screen is still in front
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				// getShortClassName keeps a leading dot for classes in the app's package, so
				// ".AdvShowActivity" becomes "AdvShowActivity".
				String topActivityName = cn.getShortClassName().substring(1);
				if(topActivityName.equals(AdvShowActivity.class.getSimpleName())){
					// Every field below reads the first meta entry, so meta must hold at least one
					// item; an empty list throws, the rest is skipped and isGetAdvFinish stays
					// false. Each field follows the same pattern: show the text when it has any,
					// otherwise hide the whole row.
					if(!TextUtils.isEmpty(model.meta.get(0).code))
						AdvShowActivity.advShowCodMelk_txt.setText(model.meta.get(0).code);
					else
						AdvShowActivity.CodMelk_ll.setVisibility(View.GONE);
					// Unlike the other fields, only null hides this row; an empty string is set as
					// the text.
					if(model.meta.get(0).asansor!=null)
						AdvShowActivity.advShowAsansor_txt.setText(model.meta.get(0).asansor);
					else
						AdvShowActivity.advShowAsansor_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).shahr))
						AdvShowActivity.advShowCity_txt.setText(model.meta.get(0).shahr);
					else
						AdvShowActivity.advShowCity_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).sayeremkanat))
						AdvShowActivity.advShowEmkanat_txt.setText(model.meta.get(0).sayeremkanat);
					else
						AdvShowActivity.advShowEmkanat_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).kabinet))
						AdvShowActivity.advShowKabinet_txt.setText(model.meta.get(0).kabinet);
					else
						AdvShowActivity.advShowKabinet_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).kafposh))
						AdvShowActivity.advShowKafpush_txt.setText(model.meta.get(0).kafposh);
					else
						AdvShowActivity.advShowKafpush_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).mantaghe))
						AdvShowActivity.advShowMantaghe_txt.setText(model.meta.get(0).mantaghe);
					else
						AdvShowActivity.advShowMantaghe_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).melk))
						AdvShowActivity.advShowMelk_txt.setText(model.meta.get(0).melk);
					else
						AdvShowActivity.advShowMelk_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).moamele))
						AdvShowActivity.advShowMoamele_txt.setText(model.meta.get(0).moamele);
					else
						AdvShowActivity.advShowMoamele_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).shahr))
						AdvShowActivity.advShowOstan_txt.setText(model.meta.get(0).shahr);
					else
						AdvShowActivity.advShowOstan_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).otagh))
						AdvShowActivity.advShowOtagh_txt.setText(model.meta.get(0).otagh);
					else
						AdvShowActivity.advShowOtagh_ll.setVisibility(View.GONE);

					if(!TextUtils.isEmpty(model.meta.get(0).cp_ownername))
						AdvShowActivity.advShowOwnerName_txt.setText(model.meta.get(0).cp_ownername);
					else
						AdvShowActivity.advShowOwnerName_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).parking))
						AdvShowActivity.advShowParking_txt.setText(model.meta.get(0).parking);
					else
						AdvShowActivity.advShowParking_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).sanad))
						AdvShowActivity.advShowSanad_txt.setText(model.meta.get(0).sanad);
					else
						AdvShowActivity.advShowSanad_ll.setVisibility(View.GONE);
					// Prices arrive as digit strings and are shown with thousands separators, for
					// example "1500000000" becomes "1,500,000,000"; a value Long.parseLong cannot
					// read throws and ends the update there.
					if(!TextUtils.isEmpty(model.meta.get(0).pricekol)){
						NumberFormat formatter = new DecimalFormat("#,###,###,###");
						AdvShowActivity.advShowPricekol_txt.setText(formatter.format(Long.parseLong(model.meta.get(0).pricekol)));
					}
					else
						AdvShowActivity.advShowPricekol_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).pricemetri)){
						NumberFormat formatter = new DecimalFormat("#,###,###,###");
						AdvShowActivity.advShowPriceMetri_txt.setText(formatter.format(Long.parseLong(model.meta.get(0).pricemetri)));
					}
					else
						AdvShowActivity.advShowPriceMetri_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).senbana))
						AdvShowActivity.advShowSenBana_txt.setText(model.meta.get(0).senbana);
					else
						AdvShowActivity.advShowSenBana_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).tabaghe))
						AdvShowActivity.advShowTabaghe_txt.setText(model.meta.get(0).tabaghe);
					else
						AdvShowActivity.advShowTabaghe_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).tedadtabaghat))
						AdvShowActivity.advShowTedadTabaghat_txt.setText(model.meta.get(0).tedadtabaghat);
					else
						AdvShowActivity.advShowTedadTabaghat_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).tedadvahedhartabaghe))
						AdvShowActivity.advShowTedadVahedHarTabaghe_txt.setText(model.meta.get(0).tedadvahedhartabaghe);
					else
						AdvShowActivity.advShowTedadVahedHarTabaghe_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).wc))
						AdvShowActivity.advShowWc_txt.setText(model.meta.get(0).wc);
					else
						AdvShowActivity.advShowWc_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).metrazh))
						AdvShowActivity.advShowMetrazh_txt.setText(model.meta.get(0).metrazh);
					else
						AdvShowActivity.advShowMetrazh_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).masahatzamin))
						AdvShowActivity.advShowMasahat_txt.setText(model.meta.get(0).masahatzamin);
					else
						AdvShowActivity.advShowMasahat_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).sokonat))
						AdvShowActivity.advShowSokonat_txt.setText(model.meta.get(0).sokonat);
					else
						AdvShowActivity.advShowSokonat_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).pricerahn)){
						NumberFormat formatter = new DecimalFormat("#,###,###,###");
						AdvShowActivity.advShowPriceRahn_txt.setText(formatter.format(Long.parseLong(model.meta.get(0).pricerahn)));
					}
					else
						AdvShowActivity.advShowPriceRahn_ll.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(model.meta.get(0).priceejare)){
						NumberFormat formatter = new DecimalFormat("#,###,###,###");
						AdvShowActivity.advShowPriceEjare_txt.setText(formatter.format(Long.parseLong(model.meta.get(0).priceejare)));
					}
					else
						AdvShowActivity.advShowPriceEjare_ll.setVisibility(View.GONE);

					// The owner's email, phone and mobile rows are hidden in every case.
					AdvShowActivity.advShowOwnerEmail_ll.setVisibility(View.GONE);
					AdvShowActivity.advShowOwnerTell_ll.setVisibility(View.GONE);
					AdvShowActivity.advShowOwnerMobile_ll.setVisibility(View.GONE);

					AdvShowActivity.advShowTitle_txt.setText(model.title);

					// Content and the image addresses are only stored for the activity; no view is
					// set from them here.
					AdvShowActivity.Content=model.content;

					AdvShowActivity.listSlideAddress=model.images;

				}

			}
			// Reached after a null or non-OK reply too, but not after an exception in the block
			// above.
			AdvShowActivity.isGetAdvFinish=true;
		} catch (Exception e) {
			reportError(e,getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
	}
	/**
	 * Starts a separate ErrorReportServer task with the location and the exception's message;
	 * nothing is rethrown.
	 */
	protected void reportError(Exception exception, String location) {
		new ErrorReportServer(context,location,exception.getMessage()).execute();
	}
}
