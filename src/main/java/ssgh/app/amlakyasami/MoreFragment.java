/*
 * Builds the "more" screen from fragment_more, keeps the soft keyboard hidden, and wires four
 * ripple rows to open the favorites, magazine, contact and about activities. Each row starts its
 * activity and then applies a Bungee fade transition.
 */
package ssgh.app.amlakyasami;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.balysv.materialripple.MaterialRippleLayout;

import spencerstudios.com.bungeelib.Bungee;

public class MoreFragment extends Fragment {

    private MaterialRippleLayout more_contactus_adv_ripple;
    private MaterialRippleLayout more_fav_adv_ripple;
    private MaterialRippleLayout more_mag_adv_ripple;
    private MaterialRippleLayout more_about_adv_ripple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        // The mode is set on the host activity's window, so it affects the whole screen, not just
        // this fragment's view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Looked up on rootView, since the view is not yet attached to the activity when
        // onCreateView runs.
        more_fav_adv_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.more_fav_adv_ripple);
        more_mag_adv_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.more_mag_adv_ripple);
        more_contactus_adv_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.more_contactus_adv_ripple);
        more_about_adv_ripple = (MaterialRippleLayout) rootView.findViewById(R.id.more_about_adv_ripple);

        // Bungee.fade comes after startActivity so the fade replaces the default transition
        // animation.
        more_fav_adv_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(intent);
                Bungee.fade(getActivity());
            }
        });

        more_mag_adv_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MagezineActivity.class);
                startActivity(intent);
                Bungee.fade(getActivity());
            }
        });

        more_contactus_adv_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(intent);
                Bungee.fade(getActivity());
            }
        });

        more_about_adv_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                Bungee.fade(getActivity());
            }
        });

        // Returned unattached; the fragment manager places it in container.
        return rootView;
    }

}
