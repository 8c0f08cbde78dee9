/*
 * Main screen where the user chooses a category, a radius and a rating and presses roll to search
 * for a restaurant near them. A roll uses the stored location if one is known; otherwise a
 * FindLocationTask asks the LocationSource and, on success, stores the location and calls
 * startRestaurantSearch. The search runs in a RestaurantSearchTask that calls back
 * onRestaurantFound, which clears searchTask, hides the progress dialog and fills the views
 * through showRestaurant. Spinner positions are kept in fields and turned into values through
 * resource arrays when a search starts, while location updates are started in onResume and stopped
 * in onPause.
 */
package com.fenredor.dinnerdice.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenredor.dinnerdice.DinnerDiceApplication.AppTracker;
import com.fenredor.dinnerdice.DinnerUtils;
import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.RestaurantCache;
import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.a.SearchArea;
import com.fenredor.dinnerdice.b.GooglePlayLocationSource;
import com.fenredor.dinnerdice.b.LocationCallback;
import com.fenredor.dinnerdice.b.LocationException;
import com.fenredor.dinnerdice.b.LocationSource;
import com.fenredor.dinnerdice.b.PlatformLocationProvider;
import com.fenredor.dinnerdice.c.RestaurantFinder;
import com.fenredor.dinnerdice.d.ImageDownloadTask;
import com.fenredor.dinnerdice.d.FindLocationTask;
import com.fenredor.dinnerdice.d.RestaurantSearchTask;
import com.fenredor.dinnerdice.yelp.YelpSearchClient;
import com.google.android.gms.a.d;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
android.widget.AdapterView.OnItemSelectedListener, LocationCallback {

    /**
     * The restaurant currently shown; null before the first result and after a search that found
     * none.
     */
    private Restaurant restaurant;
    /**
     * Each spinner position indexes the matching resource array when a search starts, and is put
     * back onto the new spinners after a configuration change.
     */
    private int categoryPosition;
    private int radiusPosition;
    /**
     * Non-null while a search is running; startRestaurantSearch ignores new requests until
     * onRestaurantFound or a failed execute clears it.
     */
    private RestaurantSearchTask searchTask;
    /**
     * Shared by the location and search phases: while a dialog is open, showProgress only changes
     * its message.
     */
    private ProgressDialog progressDialog;
    private RestaurantFinder searchManager;
    private int ratingPosition;
    private RestaurantCache cache;
    private AdView adView;
    private LocationSource locationProvider;

    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private Spinner categorySpinner;
    private Spinner radiusSpinner;
    private Spinner ratingSpinner;
    private Button rollButton;
    private Button detailsButton;
    private ImageButton reviewButton;
    private ImageButton yelpButton;
    private TextView reviewCountView;
    private Location location = null;

    /**
     * Set on the first createLocationProvider call, so Play Services are tried at most once for
     * each activity instance.
     */
    private boolean triedPlayServices = false;

    private void showProgress(int messageId) {
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(messageId));
        } else {
            try {
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.searching),
                    getResources().getString(messageId));
            } catch (Exception e) {
                // A failure is only logged and progressDialog stays null, so a later showProgress
                // call tries again to open a dialog.
                Log.e("MainActivity", "Error showing progress_dialog", e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    private void showDealFragment(Restaurant restaurant, Deal deal) {
        FragmentManager fm = getSupportFragmentManager();
        SingleDealDialog fragmentSingleDeal = SingleDealDialog.newInstance(restaurant, deal);
        fragmentSingleDeal.a(fm, "fragment_single_deal"); //$NON-NLS-1$
    }

    void useLocationProvider(LocationSource provider) {
        this.locationProvider = provider;
        // From here on the provider calls back into this activity, for example onConnected, which
        // starts location updates.
        this.locationProvider.addCallback(this);
    }

    private void showDealMenu(Restaurant restaurant) {
        FragmentManager manager = getSupportFragmentManager();
        DealMenuDialog menu = DealMenuDialog.newInstance(restaurant);
        menu.a(manager, "fragment_deal_menu");
    }

    /**
     * With a restaurant, a single deal opens its deal dialog directly and several deals open a
     * menu, while none shows no dialog. The detail views are then filled and shown. Without a
     * restaurant, the user is warned and the views are hidden and blanked.
     */
    private void showRestaurant() {
        if (this.restaurant != null) {
            if (restaurant.deals != null) {
                if (restaurant.deals.length == 1) {
                    showDealFragment(restaurant, restaurant.deals[0]);
                } else if (restaurant.deals.length > 1) {
                    showDealMenu(restaurant);
                }
            }
            // Address and neighborhood go on two lines, e.g. "1 Main St\nDowntown".
            String address = String.format("%s\n%s", this.restaurant.address, this.restaurant.neighborhood); //$NON-NLS-1$

            this.nameView.setText(this.restaurant.name);
            this.addressView.setText(address);
            if (this.restaurant.phone != null) {
                this.phoneView.setText(Restaurant.formatPhone(this.restaurant.phone));
            } else {
                // A missing phone number blanks the field so no number from an earlier restaurant
                // stays on screen.
                this.phoneView.setText(""); //$NON-NLS-1$
            }

            String reviewFormat = getString(R.string.format_text_yelp);
            // The format string from resources takes reviewCount as its argument; the whole text
            // is underlined, and tapping it opens the Yelp page through onClick.
            SpannableString underlinedText = new SpannableString(String.format(Locale.getDefault(), reviewFormat,
                this.restaurant.reviewCount));
            underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
            this.reviewCountView.setText(underlinedText);

            // The rating image loads into the review button in the background.
            new ImageDownloadTask(reviewButton).execute(this.restaurant.ratingImageUrl);

            nameView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
            detailsButton.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.VISIBLE);
            yelpButton.setVisibility(View.VISIBLE);
            reviewCountView.setVisibility(View.VISIBLE);
        } else {
            // A search with no result alerts the user and hides and blanks the views, so no
            // details of the previous restaurant stay visible.
            showAlert(R.string.warn_title, getResources().getString(R.string.warn_no_results));
            nameView.setVisibility(View.INVISIBLE);
            addressView.setVisibility(View.INVISIBLE);
            phoneView.setVisibility(View.INVISIBLE);
            detailsButton.setVisibility(View.INVISIBLE);
            reviewButton.setVisibility(View.INVISIBLE);
            yelpButton.setVisibility(View.INVISIBLE);
            reviewCountView.setVisibility(View.INVISIBLE);

            nameView.setText(""); //$NON-NLS-1$
            addressView.setText(""); //$NON-NLS-1$
            phoneView.setText(""); //$NON-NLS-1$
            reviewCountView.setText(""); //$NON-NLS-1$
        }
    }

    private String getSelectedCategory() {
        // Each resource array must match its spinner's entries in order and length; a shorter
        // array makes this lookup throw ArrayIndexOutOfBoundsException.
        String[] categoryValues = getResources().getStringArray(R.array.array_category_short_database);
        return categoryValues[this.categoryPosition];
    }

    private int getSelectedRadius() {
        // Same rule as getSelectedCategory, using radiusPosition against the integer distance
        // array.
        int[] radii = getResources().getIntArray(R.array.array_distance_integer);
        return radii[this.radiusPosition];
    }

    private int getSelectedRating() {
        // Same rule again, using ratingPosition against the ratings array.
        int[] ratings = getResources().getIntArray(R.array.array_ratings);
        return ratings[this.ratingPosition];
    }

    private void hideProgress() {
        Log.d("MainActivity", "Hiding spinner");
        // Does nothing when no dialog is open; clearing the field lets the next showProgress
        // create a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sets the layout again and looks up every view, so all view fields and listeners are
     * replaced; onCreate and onConfigurationChanged both call it.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);

        nameView = (TextView) findViewById(R.id.text_view_name);
        phoneView = (TextView) findViewById(R.id.text_view_phone);
        addressView = (TextView) findViewById(R.id.text_view_address);
        rollButton = (Button) findViewById(R.id.button_roll);
        detailsButton = (Button) findViewById(R.id.button_details);
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
        ratingSpinner = (Spinner) findViewById(R.id.spinner_ratings);
        yelpButton = (ImageButton) findViewById(R.id.image_button_yelp);
        reviewButton = (ImageButton) findViewById(R.id.image_button_review);
        reviewCountView = (TextView) findViewById(R.id.text_view_review_count);

        rollButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        yelpButton.setOnClickListener(this);
        categorySpinner.setOnItemSelectedListener(this);
        radiusSpinner.setOnItemSelectedListener(this);
        ratingSpinner.setOnItemSelectedListener(this);
        reviewCountView.setOnClickListener(this);
    }

    private void openDetails() {
        // Nothing opens without a restaurant; the extra key must match the one DetailActivity
        // reads.
        if (this.restaurant != null) {
            Intent i = new Intent(this, DetailActivity.class);
            i.putExtra("com.fenredor.dinnerdice.DetailActivity.EXTRA_RESTAURANT", this.restaurant);
            startActivity(i);
        }
    }

    private void rollRestaurant() {

        // A location from an earlier roll is reused as it is; it is replaced only when
        // onLocationChanged delivers a new one.
        if (location != null) {
            Log.d("MainActivity", "Already have a location, going straight to a yelp search");
            startRestaurantSearch(location);
        } else {
            Log.d("MainActivity", "No location yet, starting an async task to find one");
            showProgress(R.string.finding_location);
            // Each roll without a location starts a new task, which stores the location and starts
            // the search when it finishes.
            FindLocationTask locationTask = new FindLocationTask(this, locationProvider);

            locationTask.execute();
        }
    }

    /**
     * Opens restaurant.url, the Yelp page. restaurant must be non-null.
     */
    private void openYelpPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.restaurant.url));
        startActivity(intent);
    }

    /**
     * The Play Services source is returned only when its class loads and the availability check
     * returns 0 on the first call; every other case, including any later call, gets the platform
     * provider.
     */
    final LocationSource createLocationProvider() {
        Log.d("MainActivity", "Getting a location manager");
        if (!triedPlayServices) {
            // The first time through, try to use Google Play Services
            try {
                // Set before the attempt, so a failed attempt is not repeated.
                triedPlayServices = true;
                Log.d("MainActivity", "Attempting to use the Google Play Location Manager");
                // Test the Google Play Services library - if it's not loaded, this will throw a
                // ClassNotFoundException
                Class.forName("com.google.android.gms.common.e");
                Log.d("MainActivity", "Google Play library is loadable");
                int isGooglePlayServicesAvailable = com.google.android.gms.common.e
                    .a(this);
                // 0 is the success code
                if (isGooglePlayServicesAvailable == 0) {
                    Log.d("MainActivity", "isGooglePlayServicesAvailable = SUCCESS");
                    return new GooglePlayLocationSource(this, new MainActivityLocationCallbacks(this),
                        new MainActivityConnectionFailedHandler(this));
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return new PlatformLocationProvider(this);
    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onConnected() {
        Log.d("MainActivity", "Got notification from the Location Manager that it's ready");
        // Updates start once the provider reports that it is connected, besides the start in
        // onResume.
        locationProvider.startUpdates();
    }

    public void showAlert(int warnTitle, String warnText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(android.R.string.ok, null);
        alertDialog.setMessage(warnText);
        alertDialog.setTitle(warnTitle);
        alertDialog.create().show();
    }

    @Override
    public void onLocationChanged(Location location) {
        d tracker = DinnerUtils.getTracker(getApplication(), AppTracker.APP_TRACKER);
        tracker.a(new com.google.android.gms.a.b.b_2().a("LOCATION_SERVICE").b("LOCATION_QUERY")
            .c("LOCATION_RECEIVED").a());
        this.location = location;
    }

    public void onRestaurantFound(Restaurant restaurant) {
        // Clearing searchTask first lets the next roll start a new search; a null restaurant makes
        // showRestaurant warn the user.
        this.searchTask = null;
        this.restaurant = restaurant;
        hideProgress();
        showRestaurant();
    }

    public void onLocationFailed(LocationException e) {
        Log.d("MainActivity", "Couldn't find a location", e);
        d tracker = DinnerUtils.getTracker(getApplication(), AppTracker.APP_TRACKER);
        tracker.a(new com.google.android.gms.a.b.b_2().a("LOCATION_SERVICE").b("LOCATION_QUERY")
            .c("LOCATION_FAILED").a());
        hideProgress();
        showAlert(R.string.error_occurred, getResources().getString(R.string.warn_no_location));
    }

    public void startRestaurantSearch(Location location) {
        // Requests made while searchTask is set are dropped, so repeated rolls during a search
        // start nothing.
        if (searchTask == null) {
            if (location == null) {
                // A null location is logged and alerted, and the code below then builds the search
                // area with it anyway.
                Log.wtf("MainActivity", "Somehow start restaurant search got called with a null location");
                showAlert(R.string.error_occurred, getResources().getString(R.string.warn_no_location));
            }
            if (restaurant != null) {
                // The restaurant shown before this roll is handed to markInHistory before the next
                // search begins.
                searchManager.markInHistory(this.restaurant);
            }
            showProgress(R.string.finding_restaurant);
            String category = getSelectedCategory();
            int radius = getSelectedRadius();
            int rating = getSelectedRating();
            // An empty category value from the resource array becomes null in the SearchArea.
            if ("".equals(category)) { //$NON-NLS-1$
                category = null;
            }
            searchTask = new RestaurantSearchTask(this, searchManager);
            SearchArea searchArea = new SearchArea(location, category, radius, rating);
            try {
                searchTask.execute(searchArea);
            } catch (IllegalStateException e) {
                searchTask = null;
                showAlert(R.string.error_occurred, getResources().getString(R.string.error_still_searching));
            }
        }
    }

    public void showError(String error) {
        showAlert(R.string.error_occurred, error);
    }

    @Override
    public void onBackPressed() {
        // Back first asks the finder for a restaurant; if one comes back it is shown instead of
        // the screen being left.
        Restaurant result = searchManager.getRestaurant();
        if (result != null) {
            onRestaurantFound(result);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == detailsButton) {
            openDetails();
        } else if (view == rollButton) {
            rollRestaurant();
        } else if (view == reviewButton || view == yelpButton || view == reviewCountView) {
            openYelpPage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The new layout brings its own banner, so the old one is destroyed and the new one loaded.
        adView.a();
        // The layout is rebuilt from scratch, so the shown restaurant and the spinner positions
        // are put back below.
        initViews();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        if (restaurant != null) {
            showRestaurant();
        }
        // Position 0 is the spinner's initial selection, so only other positions are set;
        // setSelection also fires onItemSelected, which stores the same value again.
        if (radiusPosition != 0) {
            radiusSpinner.setSelection(radiusPosition);
        }
        if (categoryPosition != 0) {
            categorySpinner.setSelection(categoryPosition);
        }
        if (ratingPosition != 0) {
            ratingSpinner.setSelection(ratingPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views come first so that the adView lookup below finds the banner in the inflated
        // layout.
        initViews();
        useLocationProvider(createLocationProvider());

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The Yelp credentials come from string resources and are handed to the search client
        // below.
        String yelpKey = getResources().getString(R.string.yelp_consumer_key);
        String yelpSecret = getResources().getString(R.string.yelp_consumer_secret);
        String yelpToken = getResources().getString(R.string.yelp_token);
        String yelpTokenSecret = getResources().getString(R.string.yelp_token_secret);

        cache = RestaurantCache.getInstance(getApplicationContext());
        // clearAll runs on every creation, and cache.db is deleted in onDestroy, so cached results
        // do not outlast this activity.
        cache.clearAll();
        searchManager = new RestaurantFinder(this);
        searchManager.setApi(new YelpSearchClient(yelpKey, yelpSecret, yelpToken, yelpTokenSecret));
        // The finder needs both its API client and its cache before the first roll reaches
        // startRestaurantSearch.
        searchManager.setCache(cache);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        adView.a();
        // The database file is deleted after the ad view call and before super.onDestroy.
        getApplicationContext().deleteDatabase("cache.db");
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (parent == radiusSpinner) {
            radiusPosition = position;
        } else if (parent == categorySpinner) {
            categoryPosition = position;
        } else if (parent == ratingSpinner) {
            ratingPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case R.id.menu_about:
            openAbout();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.b();

        // Pause listening for location alerts
        locationProvider.stopUpdates();
    }

    @Override
    public void onResume() {
        d tracker = DinnerUtils.getTracker(getApplication(), AppTracker.APP_TRACKER);
        tracker.a("com.fenredor.dinnerdice.view.MainActivity"); //$NON-NLS-1$
        // Send a screen view.
        tracker.a(new com.google.android.gms.a.b.a_2().a());

        // Updates run only while the screen is in front, starting here and stopping in onPause;
        // onConnected may also start them once the provider is ready.
        locationProvider.startUpdates();

        adView.c();

        super.onResume();

    }

}
