/*
 * Adapter that feeds a list of bitmaps to a Gallery, one square ImageView per picture. The list is
 * kept by reference, not copied, so bitmaps the caller adds to it show up once the gallery is
 * refreshed.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/** The pictures of the characters drawn during a drawing question, for a Gallery. */
public class ImageGalleryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList bitmaps;

    public ImageGalleryAdapter(Context context, ArrayList bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id no longer points at the same bitmap after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled ImageView when given one; any other view is replaced by a new
        // ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 64 dp converted to pixels, e.g. 128 px at density 2.0, truncated toward zero.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap((Bitmap) bitmaps.get(position));
        return imageView;
    }
}
