// Stand-in for com.glide.slider.library.Transformers.BaseTransformer (glide slider library, not
// served): a page transformer of the slider's pager; subclasses move each page in onTransform.
package com.glide.slider.library.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /** position: 0 for the page in front, -1 one page to the left, 1 one page to the right. */
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
