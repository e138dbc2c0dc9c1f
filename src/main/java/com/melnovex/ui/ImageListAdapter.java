/*
 * RecyclerView adapter for EventItem rows. Each row shows a title, the information text and an
 * image that Picasso loads from the item's URL. Tapping the image opens an ImageDialog full-screen
 * with the same URL. onCreateViewHolder and onBindViewHolder delegate to the public inflateHolder
 * and bindItem. The constructor's context serves both Picasso and, cast to AppCompatActivity, the
 * fragment manager that shows the dialog.
 */
package com.melnovex.ui;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melnovex.R;
import com.melnovex.screens.ImageDialog;
import com.melnovex.model.EventItem;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private List<EventItem> items;
    private Context context;

    public ImageListAdapter(Context context, List<EventItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    /**
     * Looks up the three views once per row, so binding does not search the layout again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public TextView   titleView;
        public TextView   informationView;
        public ImageView  imageView;

        public ImageViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.informationView = (TextView) view.findViewById(R.id.information);
            this.imageView = (ImageView) view.findViewById(R.id.list_image);
        }
    }

    /**
     * Picasso shows the gallery drawable until the image arrives. Each bind sets a new click
     * listener on the image, replacing the one a recycled holder carried, so the captured item
     * always matches the current position.
     */
    public void bindItem(ImageViewHolder viewHolder, int i) {
        final  EventItem item = items.get(i);
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.informationView.setText(item.getInformation());
        Picasso.with(context)
                .load(item.getImageUrl())
                .placeholder(R.drawable.gallery)
                .into(viewHolder.imageView);
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the adapter's context to be an AppCompatActivity; any other
                // context type throws ClassCastException on tap.
                AppCompatActivity activity = (AppCompatActivity) context;
                ImageDialog newFragment = ImageDialog.newInstance(item.getImageUrl());
                // The style is set before show, so the dialog opens with Dialog_FullScreen. The
                // tag "fullScreenImage" names it in the fragment manager.
                newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                newFragment.show(activity.getSupportFragmentManager(), "fullScreenImage");
            }
        });
    }

    /**
     * Inflates event_row with no parent, so the root's layout attributes are not applied and the
     * layout manager supplies the row's layout params.
     */
    public ImageViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.event_row, null);
        return new ImageViewHolder(itemView);
    }
}
