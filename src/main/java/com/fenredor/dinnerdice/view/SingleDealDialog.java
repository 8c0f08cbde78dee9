/*
 * Shows a single deal in an alert dialog and lets the user open it. newInstance copies the
 * restaurant name and the deal's title, image URL, "what you get", restrictions and URL into the
 * argument bundle as strings, so the dialog reads every value from g(). inflateDealView fills the
 * labels from that bundle, rendering both deal texts as HTML, and starts an image download into
 * the image view. The positive button opens dealUrl through a formatted resource string. Tapping
 * either deal text opens the Yelp mobile page.
 */
package com.fenredor.dinnerdice.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenredor.dinnerdice.DinnerDiceApplication;
import com.fenredor.dinnerdice.DinnerUtils;
import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.d.ImageDownloadTask;

public class SingleDealDialog extends android.support.v4.app.d implements DialogInterface.OnClickListener, View.OnClickListener
{
    private TextView  titleLabel;
    private ImageView dealImage;
    private TextView  youGetLabel;
    private TextView  restrictionsLabel;
    /**
     * Set only by newInstance. When it is true, a(...) returns the super result, and the layout is
     * built only in c(Bundle).
     */
    private boolean fromArguments = false;

    private View inflateDealView(final LayoutInflater inflater, final ViewGroup container)
    {
        final View layout = inflater.inflate(R.layout.fragment_single_deal, container);
        titleLabel = (TextView)layout.findViewById(R.id.lbl_deal_title);
        youGetLabel = (TextView)layout.findViewById(R.id.lbl_you_get);
        restrictionsLabel = (TextView)layout.findViewById(R.id.lbl_restrictions);

        dealImage = (ImageView)layout.findViewById(R.id.img_deal_image);

        final Bundle bundle = g();
        // These keys have to match the ones newInstance writes. A missing key gives a null string.
        final String restaurantName = bundle.getString("restaurantName");
        final String dealTitle = bundle.getString("dealTitle");
        final String imageUrl = bundle.getString("imageUrl");

        final String youGetText = bundle.getString("dealYouGet");
        final String restrictionsText = bundle.getString("dealRestrictions");
        youGetLabel.setText(Html.fromHtml(youGetText));
        // Both deal text labels get the listener. A tap opens the Yelp mobile page through
        // onClick(View).
        youGetLabel.setOnClickListener(this);

        restrictionsLabel.setText(Html.fromHtml(restrictionsText));
        restrictionsLabel.setOnClickListener(this);
        // Example: a restaurant "Luigi's" and a deal "Two pastas for one" give "We found a deal at
        // Luigi's", then a newline, then "Two pastas for one".
        titleLabel.setText(String.format("We found a deal at %s\n%s", restaurantName, dealTitle));

       // A new download starts on every inflation. The task receives the image view so it can
       // place the result there.
       new ImageDownloadTask(dealImage).execute(imageUrl);

        return layout;
    }

    public static SingleDealDialog newInstance(final Restaurant restaurant, final Deal deal)
    {
        final SingleDealDialog dialog = new SingleDealDialog();
        final Bundle b = new Bundle();
        b.putString("restaurantName", restaurant.name);
        b.putString("dealTitle", deal.getTitle());
        b.putString("imageUrl", deal.getImageUrl());
        b.putString("dealYouGet", deal.getWhatYouGet());
        b.putString("dealRestrictions", deal.getRestrictions());
        b.putString("dealUrl", deal.getUrl());
        dialog.fromArguments = true;
        dialog.g(b);
        return dialog;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        if(fromArguments)
        {
            return super.a(inflater, container, savedInstanceState);
        }

        return inflateDealView(inflater,container);
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog c(final Bundle savedInstanceState)
    {
        final Bundle bundle = g();
        // The deal title appears twice: as the dialog title here and as the second line of
        // titleLabel.
        final String dealTitle = bundle.getString("dealTitle");
          final AlertDialog.Builder builder = new AlertDialog.Builder(h());
          Context context;
          // From HONEYCOMB on, the builder supplies the context used to inflate the layout. Below
          // that, h() is used directly.
          if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
          {
              context = builder.getContext();
          }
          else
          {
             context = h();
          }

          final LayoutInflater inflater = LayoutInflater.from(context);
          final View layout = inflateDealView(inflater,null);

          // A second builder creates the dialog. The first one above only provides the inflation
          // context.
          return (new AlertDialog.Builder(h())
                      .setView(layout).setTitle(dealTitle).setPositiveButton(R.string.buy_now, this)
                      .setNegativeButton(R.string.no_thanks, this))
                      .create();
    }

    @Override
    public void c()
    {
        super.c();

        // Get tracker.
        final com.google.android.gms.a.d t = DinnerUtils.getTracker(h(), DinnerDiceApplication.AppTracker.APP_TRACKER);

        // Set screen name.
        t.a("com.fenredor.dinnerdice.views.SingleDealDialog");

        // Send a screen view.
        t.a(new com.google.android.gms.a.b.a_2().a());
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                final Bundle b = g();
                final String url = String.format(a(R.string.yelp_deals_formatting_string), Uri.encode(b.getString("dealUrl")));
                DinnerUtils.openUrl(url, this);
                break;
            // The negative button only logs. Any other value of which matches no case and does
            // nothing.
            case DialogInterface.BUTTON_NEGATIVE:
                // Let them ramble and move on.
                Log.d("SingleDealDialog", "Never mind");
                break;
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Both label ids lead to the same fixed page. Clicks from other views are ignored.
        if ((view.getId() == R.id.lbl_restrictions) || (view.getId() == R.id.lbl_you_get))
        {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.yelp.com/yelpmobile"));
            a(i);
        }
    }
}
