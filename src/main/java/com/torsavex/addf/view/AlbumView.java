/*
 * Renders one album row: it inflates the album item layout into itself and keeps its cover, name
 * and count views. setModel then fills them from an AlbumModel, loading the cover asynchronously
 * with Glide.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.AlbumModel;
import com.bumptech.glide.Glide;

public class AlbumView extends RelativeLayout
{
    private Context context;
    private ImageView coverView;
    private TextView nameView;
    private TextView countView;

    public AlbumView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_album, this);
        this.context = context;

        coverView = (ImageView) view.findViewById(R.id.iv_album_cover);
        nameView = (TextView) view.findViewById(R.id.tv_album_name);
        countView = (TextView) view.findViewById(R.id.tv_photo_number);
    }

    /**
     * Glide shows the white drawable while loading and again if the load fails. The count is
     * wrapped in String.valueOf because setText(int) would read the number as a string resource
     * id.
     */
    public void setModel(AlbumModel model) {
        Glide.with(context)
                .load(model.coverPhotoUrl)
                .placeholder(R.drawable.white)
                .error(R.drawable.white)
                .into(coverView);
        nameView.setText(model.name);
        countView.setText(String.valueOf(model.count));
    }
}
