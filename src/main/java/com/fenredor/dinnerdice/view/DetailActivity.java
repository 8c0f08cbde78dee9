/*
 * Shows one restaurant, taken as a serializable extra from the launching intent, as a titled
 * screen with a map marker, a banner ad, a share menu item and a button that starts navigation
 * there. The map is set up in onCreate and again on every resume; setupMap does nothing once a map
 * is held and retries while the fragment returns none. The tracker is called on each resume, and
 * the ad view gets a call in onPause, onResume and onDestroy.
 */
package com.fenredor.dinnerdice.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fenredor.dinnerdice.DinnerDiceApplication.AppTracker;
import com.fenredor.dinnerdice.DinnerUtils;
import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.c.SmsSharer;
import com.google.android.gms.a.d;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * The detail activity is meant to display information on a specific restaurant
 * to The User Who Matters Most. It includes a map.
 */

public class DetailActivity extends FragmentActivity implements View.OnClickListener {
    private Button goThereButton;
    private Restaurant restaurant;
    private GoogleMap map;
    private SmsSharer restaurantSharer;
    private AdView adView;

    /**
     * Does nothing once map is set; while getMap returns null it leaves map null so the next call
     * tries again. The marker is added only on the call that first obtains the map, so it is never
     * added twice.
     */
    private void setupMap() {
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view_route)).getMap();
            if (map != null) {
                addRestaurantMarker();
            }
        }
    }

    private void addRestaurantMarker() {
        // Needs restaurant set, as it is in onCreate before the first setupMap call.
        LatLng position = new LatLng(restaurant.latitude, restaurant.longitude);
        MarkerOptions marker = new MarkerOptions();
        marker.position(position);
        marker.a(restaurant.name);
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.checkered_flag_wavy));
        marker.b(restaurant.url);
        map.addMarker(marker);
        float zoom = 16;
        map.a(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }

    @Override
    public void onClick(View view) {
        // The encoded parts are joined with '+', e.g.
        // "google.navigation:q=1%20Main%20St+Downtown+CA"; Uri.encode keeps spaces and commas
        // inside each part from breaking the URI.
        String geo = String.format("google.navigation:q=%s+%s+%s", Uri.encode(restaurant.address),
                Uri.encode(restaurant.neighborhood), Uri.encode(restaurant.state));
        // If no installed app handles the navigation scheme, the fallback below opens a plain geo
        // URI at the restaurant's coordinates.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // %f prints six decimals, with a dot in any default locale, e.g.
            // "geo:0,0?q=37.774900,-122.419400 (Name)".
            String backupGeo = String.format(Locale.US, "geo:0,0?q=%f,%f (%s)", restaurant.latitude,
                    restaurant.longitude, restaurant.name);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(backupGeo)));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        // The launching intent must carry a Restaurant under this key, as MainActivity.openDetails
        // does; setTitle and the map marker read its fields without a null check.
        restaurant = (Restaurant) intent
                .getSerializableExtra("com.fenredor.dinnerdice.DetailActivity.EXTRA_RESTAURANT");
        goThereButton = (Button) findViewById(R.id.button_go_there);
        goThereButton.setOnClickListener(this);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        setTitle(restaurant.name);

        restaurantSharer = new SmsSharer(this);
        // Runs after restaurant is set, since addRestaurantMarker reads its coordinates, name and
        // url.
        setupMap();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        adView.a();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so any item id other than share_restaurant falls through the switch and
        // is reported as handled.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.share_restaurant:
            if (restaurant != null) {
                // The sharer was built with this activity in onCreate; when no restaurant was
                // received the item is reported as not handled.
                restaurantSharer.share(restaurant);
            } else {
                handled = false;
            }

            break;

        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        adView.b();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The tracker and ad view are called before super.onResume; setupMap then runs so a map
        // that was not ready in onCreate is picked up now.
        d tracker = DinnerUtils.getTracker(getApplication(), AppTracker.APP_TRACKER);
        tracker.a("com.fenredor.dinnerdice.view.DetailActivity"); //$NON-NLS-1$
        // Send a screen view.
        tracker.a(new com.google.android.gms.a.b.a_2().a());

        adView.c();

        super.onResume();
        setupMap();
    }
}
