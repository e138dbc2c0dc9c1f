/*
 * Shows a single image from a URL in a dialog that fills the screen. newInstance stores the URL in
 * the fragment arguments. onViewCreated reads it back and loads it with Picasso into the layout's
 * ImageView, showing a gallery placeholder while it loads. onStart stretches the dialog window to
 * full width and height.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.melnovex.R;

public class ImageDialog extends DialogFragment {

    public static ImageDialog newInstance(String imageUrl) {
        ImageDialog fragment = new ImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("image", imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fullscreen_image, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done after super.onStart, when getDialog returns the dialog being shown and its window
        // can be resized.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.imageView);

        // A missing argument yields an empty string rather than null.
        String imageUrl = getArguments().getString("image", "");
        Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.gallery).into(imageView);
    }
}
