/*
 * Shows a single image, loaded by URL with Picasso, and opens it in a full-screen dialog when
 * tapped. newInstance stores the URL both in a field and in the arguments bundle. onViewCreated
 * reads the bundle when the field is null, encodes spaces, loads the image with a loading
 * placeholder and sets the tap handler.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnovex.BaseFragment;
import com.melnovex.R;

public class ImageSlideFragment extends BaseFragment {

    /**
     * Set by newInstance. On a fragment the system recreates it is null until onViewCreated reads
     * it back from the arguments.
     */
    String imageUrl;
    ImageView imageView;

    public static ImageSlideFragment newInstance(Object... params) {
        ImageSlideFragment fragment = new ImageSlideFragment();
        // With no parameters neither the field nor the arguments are set, so imageUrl stays null.
        if(params != null && params.length > 0) {
            fragment.imageUrl = (String)params[0];
            // kept in the arguments too, for the fragment the system recreates
            Bundle arguments = new Bundle();
            arguments.putString("imageUrl", fragment.imageUrl);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    public ImageSlideFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentTag() {
        return ImageSlideFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_one_slide, container, false);
        imageView = (ImageView) view.findViewById(R.id.image);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (imageUrl == null && getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
        }
        try {
            // Each space becomes %20, so "a b.jpg" becomes "a%20b.jpg". The same encoded URL is
            // used for this slide and for the full-screen dialog. A null imageUrl throws here, and
            // the catch leaves the image without a picture or a tap handler.
            final String url = imageUrl.replaceAll(" ", "%20");
            com.squareup.picasso.Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_loading).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDialog dialog = ImageDialog.newInstance(url);
                    // The style is set before show so the dialog is created with the full-screen
                    // theme.
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                    dialog.show(getActivity().getSupportFragmentManager(), "fullScreenImage");
                }
            });

        } catch (Exception e) {
        }
    }
}
