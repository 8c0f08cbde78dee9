/*
 * Shows a restaurant's deals as a list inside an alert dialog. newInstance puts only the
 * restaurant id into the argument bundle, and inflateDealMenu reads it back from g() to reload the
 * restaurant from RestaurantCache. It then fills the label with the restaurant name and the list
 * with its deals. c(Bundle) places that layout in a dialog with a single negative button. A tap on
 * a deal and the button only log. onItemClick indexes the restaurant field that inflation sets, so
 * inflation has to run before any item click.
 */
package com.fenredor.dinnerdice.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenredor.dinnerdice.DinnerDiceApplication;
import com.fenredor.dinnerdice.DinnerUtils;
import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.RestaurantCache;
import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.a.Restaurant;

/**
 * A dialog listing each deal at a restaurant, to refine what result we got
 * back from Yelp.
 */
public class DealMenuDialog extends android.support.v4.app.d implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView           dealsList;
    private Restaurant         restaurant;
    private RestaurantCache    restaurantDatabase;
    private TextView           multipleDealsLabel;
    /**
     * Set only by newInstance. When it is true, a(...) returns the super result, and the deal
     * layout is built only in c(Bundle).
     */
    private boolean            fromBundle;

    private View inflateDealMenu(final LayoutInflater inflater, final ViewGroup container, final Context context)
    {
        final Bundle b = g();
        final long restaurantId = b.getLong("restaurant_id");
        restaurantDatabase = RestaurantCache.getInstance(context);
        // The restaurant is dereferenced right below, so the id has to resolve to an entry in the
        // cache.
        restaurant = restaurantDatabase.getRestaurant(restaurantId);

        final View layout = inflater.inflate(R.layout.fragment_deal_menu, container);
        // The resource string is a format string, and its first placeholder receives
        // restaurant.name two lines down.
        final String multipleDealsText = a(R.string.multiple_ads_description);

        multipleDealsLabel = (TextView)layout.findViewById(R.id.lbl_multiple_deals);
        multipleDealsLabel.setText(String.format(multipleDealsText, restaurant.name));

        dealsList = (ListView)layout.findViewById(R.id.lst_multiple_deals);
        dealsList.setOnItemClickListener(this);

        // With null or empty deals no adapter is set, and the list stays empty.
        if ((null != restaurant.deals) && (restaurant.deals.length > 0))
        {
            // The adapter wraps restaurant.deals itself, so list positions line up with array
            // indexes.
            final DealAdapter adapter = new DealAdapter(h(), android.R.layout.simple_list_item_1, restaurant.deals);
            dealsList.setAdapter(adapter);
        }

        return layout;
    }

    public static DealMenuDialog newInstance(final Restaurant restaurant)
    {
        final DealMenuDialog dialog = new DealMenuDialog();
        final Bundle b = new Bundle();
        // inflateDealMenu passes the id to RestaurantCache.getRestaurant to load the restaurant
        // again.
        b.putLong("restaurant_id", restaurant.id);
        dialog.fromBundle = true;
        dialog.g(b);
        return dialog;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // This only holds for dialogs made through newInstance. A dialog made any other way
        // inflates the deal menu here with h() as the context.
        if(fromBundle)
        {
            return super.a(inflater, container, savedInstanceState);
        }

        return inflateDealMenu(inflater, container, h());
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog c(final Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(h());
        final Context context;

        // From HONEYCOMB on, the builder supplies the context used to inflate the layout. Below
        // that, h() is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            context = builder.getContext();
        }
        else
        {
            context = h();
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The container is null because setView adds the layout to the dialog, not to a parent
        // view.
        View layout = inflateDealMenu(inflater, null, context);

        // A second builder creates the dialog. The first one above only provides the inflation
        // context.
        return new AlertDialog.Builder(h())
                   .setView(layout).setTitle(R.string.select_a_deal)
                   .setNegativeButton(R.string.no_thanks, this)
                   .create();
    }

    @Override
    public void c()
    {
        super.c();

        // Get tracker.
        final com.google.android.gms.a.d t = DinnerUtils.getTracker(h(), DinnerDiceApplication.AppTracker.APP_TRACKER);
        // Set screen name.
        t.a("com.fenredor.dinnerdice.views.DealMenuDialog");

        // Send a screen view.
        t.a(new com.google.android.gms.a.b.a_2().a());
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        switch (which)
        {
            // Only the negative button is handled. Any other value of which falls through and does
            // nothing.
            case DialogInterface.BUTTON_NEGATIVE:
                // They don't want to see any deals, bail.
                Log.d("SingleDealDialog", "Never mind");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes deals directly because the adapter was built from that same array.
        final Deal deal = restaurant.deals[position];

        // Selecting a deal only logs it. The dialog does not act on the choice.
        Log.d(getClass().getName(), deal.toString());
    }
}
