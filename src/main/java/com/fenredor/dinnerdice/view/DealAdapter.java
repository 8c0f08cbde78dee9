/*
 * Builds one list row per Deal, filling the title, what-you-get and restrictions labels and
 * starting a background download of the deal's image into the row's image view. The deals array
 * passed to the constructor is also kept in a field and indexed by position.
 */
package com.fenredor.dinnerdice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.d.ImageDownloadTask;

/**
 * Custom array adapter for showing deals to the user.
 */
class DealAdapter extends ArrayAdapter<Deal> {
    private Deal[] deals;
    private int layoutId;

    public DealAdapter(Context context, int layoutId, Deal[] deals) {
        super(context, layoutId, deals);
        this.layoutId = layoutId;
        this.deals = deals;
    }

    /**
     * Each call inflates a fresh row and ignores convertView, so showing a row again also starts a
     * new image download for it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with parent and attachToRoot false applies the parent's layout params without
        // adding the row; the list adds the returned view itself.
        View rowView = inflater.inflate(R.layout.fragment_single_deal, parent, false);
        TextView dealTitleLabel = (TextView) rowView.findViewById(R.id.lbl_deal_title);
        TextView youGetLabel = (TextView) rowView.findViewById(R.id.lbl_you_get);
        TextView restrictionsLabel = (TextView) rowView.findViewById(R.id.lbl_restrictions);
        ImageView dealImageView = (ImageView) rowView.findViewById(R.id.img_deal_image);

        // position indexes the deals array directly, so it must match the array given to the super
        // constructor.
        dealTitleLabel.setText(deals[position].title);
        youGetLabel.setText(deals[position].whatYouGet);
        restrictionsLabel.setText(deals[position].restrictions);
        ImageDownloadTask task = new ImageDownloadTask(dealImageView);
        // The download finishes after getView has returned, so the image appears later in the row
        // that is already on screen.
        task.execute(deals[position].imageUrl);

        return rowView;
    }
}
