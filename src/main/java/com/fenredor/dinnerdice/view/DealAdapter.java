package com.fenredor.dinnerdice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.a.CacheKey;
import com.fenredor.dinnerdice.d.ImageDownloadTask;

/**
 * Custom array adapter for showing deals to the user.
 */
class DealAdapter extends ArrayAdapter<CacheKey> {
    /**
     * Indexed directly by getView using the row position.
     */
    private CacheKey[] deals;
    private int layoutId;

    public DealAdapter(Context context, int layoutId, CacheKey[] deals) {
        super(context, layoutId, deals);
        this.layoutId = layoutId;
        this.deals = deals;
    }

    /**
     * Inflates a fresh row on every call, ignoring both convertView and layoutId. It starts one
     * image download per row, so rows that are shown again download again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.fragment_single_deal, parent, false);
        TextView dealTitleLabel = (TextView) rowView.findViewById(R.id.lbl_deal_title);
        TextView youGetLabel = (TextView) rowView.findViewById(R.id.lbl_you_get);
        TextView restrictionsLabel = (TextView) rowView.findViewById(R.id.lbl_restrictions);
        ImageView dealImageView = (ImageView) rowView.findViewById(R.id.img_deal_image);

        // The term, category and sort fields fill the title, you-get and restrictions labels.
        dealTitleLabel.setText(deals[position].term);
        youGetLabel.setText(deals[position].category);
        restrictionsLabel.setText(deals[position].sort);
        ImageDownloadTask task = new ImageDownloadTask(dealImageView);
        // The deal image URL is taken from the location field.
        task.execute(deals[position].location);

        return rowView;
    }
}
