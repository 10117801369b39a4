/*
 * Builds its screen in code: a header with a back button above one grid, whose single
 * PickerAdapter holds either albums in one column or photos in four. Albums load once at start
 * behind a progress HUD. Tapping an album sets openAlbum, clears the grid and loads that album's
 * photos; tapping a photo ends the activity with its URL. openAlbum is the shared state that both
 * the back key and the photo callback check.
 */
package com.torsavex.addf.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.BaseListAdapter;
import com.torsavex.addf.model.AlbumModel;
import com.torsavex.addf.model.FbPhoto;
import com.torsavex.addf.ui.BaseSupportActivity;
import com.torsavex.addf.util.FacebookTokenHelper;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.AlbumView;
import com.torsavex.addf.view.FbPhotoView;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.ToastUtils;

import java.util.List;

/**
 * Lists the user's Facebook albums, then the photos of the chosen one. The chosen photo's URL goes
 * back under "photo_url" with RESULT_OK; back from the photos returns to the albums.
 */
public class FbAlbumPickerActivity extends BaseSupportActivity implements AdapterView.OnItemClickListener {
    private HeaderView headerView;
    private GridView gridView;
    private PickerAdapter adapter;
    private List<AlbumModel> albums;
    /**
     * Non-null while one album's photos are on screen; back uses it to return to the albums, and
     * late photo replies compare against it.
     */
    private AlbumModel openAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        headerView = new HeaderView(this);
        Button back = UIUtil.createBackButton(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerView.setLeftView(back);
        root.addView(headerView);
        gridView = new GridView(this);
        int gap = DensityUtils.dp2px(this, 1);
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        adapter = new PickerAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        ProgressHudUtil.show(this);
        FacebookTokenHelper.fetchAlbums(new FacebookTokenHelper.Callback() {
            @Override
            public void onResult(Object data) {
                ProgressHudUtil.dismiss();
                // On failure albums stays null and the grid stays empty, so back is the only way
                // out.
                if (data == null) {
                    ToastUtils.show(FbAlbumPickerActivity.this, getString(R.string.please_retry));
                    return;
                }
                // fetchAlbums delivers a List of AlbumModel, so this unchecked cast matches what
                // the parser builds.
                albums = (List<AlbumModel>) data;
                showAlbums();
            }
        });
    }

    private void showAlbums() {
        // Clearing openAlbum first makes any photo reply still in flight fail the identity check
        // and be dropped.
        openAlbum = null;
        headerView.setTitle("Facebook Albums");
        gridView.setNumColumns(1);
        // The raw List cast lets the album list fill the Object-typed adapter.
        adapter.replaceItems((List) albums);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Only photo items end the activity; any other item is taken to be an album, because the
        // adapter holds one kind at a time.
        if (item instanceof FbPhoto) {
            setResult(RESULT_OK, new Intent().putExtra("photo_url", ((FbPhoto) item).sourceUrl));
            finish();
            return;
        }
        final AlbumModel album = (AlbumModel) item;
        openAlbum = album;
        headerView.setTitle(album.name);
        gridView.setNumColumns(4);
        // Emptying the grid right away keeps the album rows from showing in four columns while the
        // photos load.
        adapter.replaceItems(null);
        ProgressHudUtil.show(this);
        FacebookTokenHelper.fetchAlbumPhotos(album.id, new FacebookTokenHelper.Callback() {
            @Override
            public void onResult(Object data) {
                ProgressHudUtil.dismiss();
                // Identity check: if back was pressed or another album was tapped before this
                // reply arrived, openAlbum differs and the reply is ignored. A failed fetch passes
                // null on, as the clearing step above does.
                if (openAlbum == album) {
                    adapter.replaceItems((List) data);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (openAlbum != null) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    private class PickerAdapter extends BaseListAdapter<Object> {

        PickerAdapter() {
            super(FbAlbumPickerActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (item instanceof AlbumModel) {
                // A recycled view is reused only when it already has the item's kind; switching
                // between albums and photos creates new views.
                AlbumView view = convertView instanceof AlbumView ? (AlbumView) convertView : new AlbumView(context);
                view.setModel((AlbumModel) item);
                return view;
            }
            FbPhotoView view = convertView instanceof FbPhotoView ? (FbPhotoView) convertView : new FbPhotoView(context);
            view.setModel((FbPhoto) item);
            return view;
        }
    }
}
