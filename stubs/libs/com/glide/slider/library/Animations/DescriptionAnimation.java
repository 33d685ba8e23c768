// Stand-in for com.glide.slider.library.Animations.DescriptionAnimation (glide slider library,
// not served): when a slide comes to the front, its description slides up into place.
package com.glide.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation {

    public void onCurrentItemDisplayed(View description) {
        description.setTranslationY(description.getHeight());
        description.animate().translationY(0).setDuration(400).start();
    }
}
