/*
 * Profile tab whose five buttons open the login, my-ads, favorites, contact and about screens.
 * Login state lives in the "userData" shared preferences, under the "loginstatus" flag and the
 * "user" name. The profile button toggles that state: when logged in it clears the flag and resets
 * its label, and otherwise it opens LoginActivity for a result. The my-ads button opens
 * MyAdvActivity only when the flag is true and shows a warning toast otherwise. The profile label
 * is set from the preferences when the view is created and updated again in onActivityResult after
 * a successful login.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valdesekamdem.library.mdtoast.MDToast;

import ssgh.app.amlakyasami.server.ErrorReportServer;

public class ProfileFragment extends Fragment {

    private Button profile_btn, favorits_btn, contact_us_btn, about_us_btn, my_adv_btn;
    /**
     * Static and reassigned from the same preferences file on each click and view creation, so it
     * always points at the "userData" store.
     */
    public static android.content.SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        profile_btn = (Button) view.findViewById(R.id.profile_btn);
        my_adv_btn = (Button) view.findViewById(R.id.my_adv_btn);
        favorits_btn = (Button) view.findViewById(R.id.favorits_btn);
        contact_us_btn = (Button) view.findViewById(R.id.contact_us_btn);
        about_us_btn = (Button) view.findViewById(R.id.about_us_btn);

        profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read fresh on every click, so a login written by LoginActivity is
                // seen without rebuilding the view.
                sp = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
                boolean loginStatus = sp.getBoolean("loginstatus", false);
                if (loginStatus == true) {
                    android.content.SharedPreferences.Editor editor = sp.edit();
                    // Logging out only clears the flag; the stored "user" name is left in place.
                    // commit writes the change synchronously before the click returns.
                    editor.putBoolean("loginstatus", false);
                    profile_btn.setText("ورود و ثبت نام");
                    editor.commit();
                } else {
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    // Request code 1; the outcome comes back through onActivityResult.
                    startActivityForResult(i, 1);
                }
            }
        });

        my_adv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
                boolean loginStatus = sp.getBoolean("loginstatus", false);
                if (loginStatus == true) {
                    Intent i = new Intent(getContext(), MyAdvActivity.class);
                    // Uses the same request code 1 as the login screen.
                    startActivityForResult(i, 1);
                } else {
                    MDToast.makeText(getContext(), "ابتدا وارد پروفایل خود شوید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                }
            }
        });

        // Favorites, contact and about open without any login check.
        favorits_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), FavoriteActivity.class);
                startActivity(i);
            }
        });

        contact_us_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), ContactUsActivity.class);
                startActivity(i);
            }
        });

        about_us_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), AboutActivity.class);
                startActivity(i);
            }
        });


        try {

            // The label is chosen when the view is inflated. A logged-out user keeps the layout's
            // default text.
            sp = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
            boolean loginStatus = sp.getBoolean("loginstatus", false);

            if (loginStatus) {
                // With no stored name the default is "", so the label then ends with the prefix
                // alone.
                String str_userName = sp.getString("user", "");
                profile_btn.setText("خروج از پروفایل " + str_userName);
            }
        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }


        return view;
    }


    /**
     * Only defers to the base class; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both startActivityForResult calls use request code 1, so a return from MyAdvActivity
        // also arrives here, and the label changes only when the "result" extra is true.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("result", false)) {
            // The name comes from the returned intent rather than from the preferences.
            String name = data.getStringExtra("name");
            profile_btn.setText("خروج از پروفایل " + name);
        }
    }

    /**
     * Uses getActivity() as the context, so it depends on the fragment being attached when it is
     * called.
     */
    protected void reportError(Exception e, String where) {
        new ErrorReportServer(getActivity(), where, e.getMessage()).execute();
    }
}
