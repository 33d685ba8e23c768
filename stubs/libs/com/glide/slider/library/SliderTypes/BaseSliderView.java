// Stand-in for com.glide.slider.library.SliderTypes.BaseSliderView (glide slider library, not
// served): one slide of a SliderLayout, its image (an address or a drawable), description, Glide
// request options, look, click listener and a bundle of extras. Subclasses build its view.
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;

public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    protected String imageUrl;
    protected Integer imageRes;
    protected String description;
    protected RequestOptions requestOptions;
    protected Integer backgroundColor;
    protected boolean progressBarVisible;
    protected OnSliderClickListener onSliderClickListener;
    /** The view showing the description, once getView has built it. */
    protected View descriptionView;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.imageUrl = url;
        this.imageRes = null;
        return this;
    }

    public BaseSliderView image(int res) {
        this.imageRes = res;
        this.imageUrl = null;
        return this;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public BaseSliderView setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Shows a spinning progress bar over the slide until its image has loaded. */
    public BaseSliderView setProgressBarVisible(boolean visible) {
        this.progressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public View getDescriptionView() {
        return descriptionView;
    }

    /** Builds a new view for this slide; called each time the pager shows it anew. */
    public abstract View getView();
}
