/*
 * Robolectric tests of the location steps that come before the restaurant list: the country and
 * city choice, the typed address form, the current-location button, sign-in from the action bar
 * and the map screen. Address lookups come back through onResultJavaScript, which the tests call
 * directly with the string the page's script would send. A "latitude,longitude" point goes on to
 * the list, while repeated "nan,nan" or "false" falls back to the map. The map's result is handed
 * back with receiveResult, and the location manager is driven through its Robolectric shadow.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WhereAreYouActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Intent cityChoice;

    @Before
    public void setUp() throws Exception {
        // The intent that backend.launch returns is the screen that follows the splash, and the
        // first test reuses it to open the country choice.
        cityChoice = backend.launch();
    }

    @Test
    public void countryThenCityLoadsTheCityAndOpensTheAddressForm() throws Exception {
        ChangeLocationActivity location = Robolectric.buildActivity(ChangeLocationActivity.class, cityChoice).setup().get();
        // Country position 1 is chosen, and Backend.idle lets its cities load before the first
        // city is confirmed.
        location.goToCityListFromPrevList(1);
        Backend.idle();
        location.confirmSelectionLocation(0);
        // The next activity starts asynchronously, so the test waits for it. Choosing the city
        // also stores CITY_ID "11".
        Intent next = Backend.await(() -> shadowOf(location).getNextStartedActivity());
        assertEquals(WhereAreYouActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", location.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("CITY_ID", ""));
    }

    @Test
    public void typedAddressIsCheckedThenGeocodedToTheRestaurantList() throws Exception {
        // Built with no intent, the screen shows an empty address form.
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class).setup().get();
        Backend.idle();
        LinearLayout form = where.findViewById(R.id.layout_input_address);
        where.findViewById(R.id.button_confirm_address).performClick();
        // The street field, fetched with Backend.field by the key "calle", shows
        // msg_required_field when left empty, and no activity starts.
        assertEquals(where.getString(R.string.msg_required_field), Backend.field(form, "calle").getError());
        assertNull(shadowOf(where).getNextStartedActivity());

        // With street and number filled in, confirming stores the searched values as JSON in
        // VALUES_FROM_SEARCH. It also stores a full PLAIN_ADDRESS whose text differs from what was
        // typed.
        Backend.field(form, "calle").setText("Larco");
        Backend.field(form, "numero").setText("345");
        where.findViewById(R.id.button_confirm_address).performClick();
        JSONObject searched = new JSONObject(where.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("VALUES_FROM_SEARCH", ""));
        assertEquals("Larco", searched.getString("calle"));
        assertEquals("Avenida Larco 345, Barranco, Lima, Perú", where.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("PLAIN_ADDRESS", ""));

        // The page's script answers through the bridge: a point goes on to the list for it.
        where.onResultJavaScript("-12.1215,-77.0298");
        // A valid point starts RestaurantsListActivity with the point unchanged as the gps extra.
        Intent list = shadowOf(where).getNextStartedActivity();
        assertEquals(RestaurantsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("-12.1215,-77.0298", list.getStringExtra("gps"));
    }

    @Test
    public void addressTheScriptCannotPlaceFallsBackToTheMap() throws Exception {
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class).setup().get();
        where.onResultJavaScript("nan,nan");
        // A single "nan,nan" starts nothing. The second one in a row opens the map, and a later
        // "false" opens the map again.
        assertNull(shadowOf(where).getNextStartedActivity());
        where.onResultJavaScript("nan,nan");
        assertEquals(MapForLocationActivity.class.getName(), shadowOf(where).getNextStartedActivity().getComponent().getClassName());
        where.onResultJavaScript("false");
        assertEquals(MapForLocationActivity.class.getName(), shadowOf(where).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentLocationTakesTheFixToTheRestaurantList() throws Exception {
        // A "where are you" left earlier (signed in, then out) takes no fix from this one.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first instance goes through its whole lifecycle before the instance under test is
        // built, with the GPS provider already enabled.
        Robolectric.buildActivity(WhereAreYouActivity.class).setup().pause().stop().destroy();
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class).setup().get();
        LocationManager manager = (LocationManager) where.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled again on the manager that the new activity holds, before its
        // current-location button is clicked.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        where.findViewById(R.id.layout_button_current_loc_where_are_you).performClick();
        // The fix is stamped with the current time and carries the same point as MIRAFLORES, which
        // reaches the list as the gps extra "-12.1215,-77.0298".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-12.1215);
        fix.setLongitude(-77.0298);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Backend.idle lets the location callback, and anything it posts, run before the started
        // activity is read.
        Backend.idle();
        Intent list = shadowOf(where).getNextStartedActivity();
        assertEquals(RestaurantsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("-12.1215,-77.0298", list.getStringExtra("gps"));
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersMessage() throws Exception {
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class).setup().get();
        where.getActivityActionBar().getCustomView().findViewById(R.id.image_login).performClick();
        Backend.idle();
        android.support.v4.app.DialogFragment login = (android.support.v4.app.DialogFragment) where.getSupportFragmentManager().findFragmentByTag("login");
        View form = login.getView();
        ((android.widget.EditText) form.findViewById(R.id.txt_login_email)).setText("nadie@example.com");
        ((android.widget.EditText) form.findViewById(R.id.txt_login_password)).setText("clave");
        // The server rejects these credentials. The error view turns visible once the reply
        // arrives, and its text is the server's own message.
        form.findViewById(R.id.but_login_send).performClick();
        android.widget.TextView error = form.findViewById(R.id.txt_login_error);
        Backend.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Correo o contraseña incorrectos", error.getText().toString());
    }

    @Test
    public void mapReverseGeocodesTheCameraAndReturnsThePlace() throws Exception {
        Location start = new Location(LocationManager.GPS_PROVIDER);
        start.setLatitude(-12.0466);
        start.setLongitude(-77.0330);
        Intent intent = new Intent().putExtra("GPS_LOCATION", start);
        // GPS_LOCATION gives the map its starting point, and setClassName sets the component by
        // package and class name.
        MapForLocationActivity map = Robolectric.buildActivity(MapForLocationActivity.class, intent.setClassName("com.mivirel.android.limadelivery", MapForLocationActivity.class.getName())).setup().get();
        // The confirm button becomes visible only after the reverse geocoding of the camera
        // position has answered, by which time the text shows "Jr. de la Unión 500".
        Backend.await(() -> map.findViewById(R.id.button_confirm_address).getVisibility() == View.VISIBLE);
        assertEquals("Jr. de la Unión 500", ((android.widget.TextView) map.findViewById(R.id.text_view_from_map)).getText().toString());
        map.findViewById(R.id.button_confirm_address).performClick();
        // Confirming finishes with RESULT_OK and puts the place as JSON in map_result_search. Its
        // latitude is the server's -12.0464, not the -12.0466 of the start point.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        JSONObject place = new JSONObject(shadowOf(map).getResultIntent().getStringExtra("map_result_search"));
        assertEquals(-12.0464, place.getJSONObject("geometry").getJSONObject("location").getDouble("lat"), 1e-9);

        // Back on "where are you", the place found goes on to the restaurant list.
        WhereAreYouActivity where = Robolectric.buildActivity(WhereAreYouActivity.class).setup().get();
        where.onResultJavaScript("false");
        // receiveResult hands the map's result intent to the map request that the "false" answer
        // started, as if the map had returned. The place's point then becomes the user's gps,
        // "-12.0464,-77.0328".
        shadowOf(where).receiveResult(shadowOf(where).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals(RestaurantsListActivity.class.getName(), shadowOf(where).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-12.0464,-77.0328", where.getCurrentUserGps());
    }

    @Test
    public void mapWithoutAPlaceListensForTheFixOnlyWhileShown() throws Exception {
        // With GPS enabled and no GPS_LOCATION extra, the map has registered a location listener
        // by the end of setup.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MapForLocationActivity> map = Robolectric.buildActivity(MapForLocationActivity.class,
                new Intent().setClassName("com.mivirel.android.limadelivery", MapForLocationActivity.class.getName())).setup();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Pausing and stopping leaves no listener, and restart then resume registers one again, so
        // the map listens only while it is shown.
        map.pause().stop();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        map.restart().resume();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapOutsideEveryKnownPlaceAsksToMoveIt() throws Exception {
        Location start = new Location(LocationManager.GPS_PROVIDER);
        // This start point is the same one the restaurant list treats as uncovered, and here the
        // map answers with msg_retry_map_search as a toast.
        start.setLatitude(-13.5);
        start.setLongitude(-76.0);
        Intent intent = new Intent().setClassName("com.mivirel.android.limadelivery", MapForLocationActivity.class.getName()).putExtra("GPS_LOCATION", start);
        MapForLocationActivity map = Robolectric.buildActivity(MapForLocationActivity.class, intent).setup().get();
        // The toast appears only after the map's lookup answers, so the test waits until one has
        // been shown.
        Backend.await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(map.getString(R.string.msg_retry_map_search), ShadowToast.getTextOfLatestToast());
        assertNotNull(map);
    }
}
