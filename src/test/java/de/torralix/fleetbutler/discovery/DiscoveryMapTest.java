/*
 * Exercises the public discovery map while signed out: the list of the region's places, a place's
 * details, a vehicle-type filter set in the search options, reloading when the camera moves, and
 * the authentication wall surviving recreation. Before each test Play services are installed, the
 * app setting that turns the map on is overridden, and the launcher is followed until
 * DiscoveryDashboardActivity shows. The @After step clears the overridden settings so that the
 * next test starts from defaults. Markers are read from the map fragment's standalone places and
 * list rows from full_pois_list_view.
 */
package de.torralix.fleetbutler.discovery;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity;
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity;
import de.torralix.fleetbutler.activities.DiscoveryPoiDetailsActivity;
import de.torralix.fleetbutler.activities.LoginMethodsActivity;
import de.torralix.fleetbutler.fragments.DiscoveryMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public discovery map (job 28) in a flavour that has it, reached signed out from the
 * launcher. The backend stand-in's places, all in Berlin: Main Station and Old Town (City Fleet;
 * Old Town holds the e-bike), Office Garage (Office Pool) and Riverside (Riverside Sharing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, which shows the whole list
public class DiscoveryMapTest {
    /**
     * Camera targets: zoomed in at RIVERSIDE the region holds that place alone, and panned to
     * OLD_TOWN it holds only Old Town.
     */
    private static final LatLng RIVERSIDE = new LatLng(52.4930, 13.4540);
    private static final LatLng OLD_TOWN = new LatLng(52.5170, 13.4020);

    @Rule
    public final Backend.Running backend = Backend.running();
    private Activity map;

    @Before
    public void signedOutOnAPhoneWithTheDiscoveryMapSwitchedOn() throws Exception {
        Screens.installPlayServices();
        Screens.overrideAppSetting("support_discovery_dashboard", true);
        map = Screens.launchUntil(DiscoveryDashboardActivity.class);
        // The list button showing is taken as the sign that the places of the map's region have
        // loaded.
        Backend.await("the places of the map's region", () -> map.findViewById(R.id.list_view_button).isShown());
    }

    @After
    public void cleanUp() throws Exception {
        Screens.clearAppSettings();
    }

    private DiscoveryMapFragment mapFragment() {
        // Picks the map fragment out of all the activity's fragments; orElseThrow fails the test
        // if it is not attached.
        return (DiscoveryMapFragment) ((FragmentActivity) map).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiscoveryMapFragment).findFirst().orElseThrow();
    }

    /** The names of the places the map has drawn. */
    private List<String> placesOnTheMap() {
        // Sorted by name, so the comparison does not depend on the order in which the markers were
        // drawn.
        return mapFragment().getStandalonePoisArray().stream().map(poi -> poi.name).sorted().collect(Collectors.toList());
    }

    private List<String> listedPlaces() throws InterruptedException {
        // Each call switches to the list view and lets the screen settle before the row titles are
        // read.
        map.findViewById(R.id.list_view_button).performClick();
        RecyclerView list = map.findViewById(R.id.full_pois_list_view);
        Screens.settle();
        return Screens.rowTexts(list, R.id.title);
    }

    @Test
    public void theMapListsThePlacesOfItsRegionAndOpensTheirDetailsAndItsWallLeadsToTheLogin() throws Exception {
        // The list keeps its own order, which is not alphabetical, unlike the sorted marker names
        // compared elsewhere.
        assertEquals(List.of("Main Station", "Old Town", "Office Garage", "Riverside"), listedPlaces());

        Screens.tap(map, "Riverside");
        // startedInApp returns the intent the tap started, here for the place's details.
        Intent details = Screens.startedInApp(map);
        assertEquals(DiscoveryPoiDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity place = Screens.start(details);
        assertNotNull(Screens.withText(place, "Riverside"));
        assertNotNull(Screens.withText(place, "Offered by another provider"));

        // Tapping Log in brings up the authentication wall, whose login button then opens the
        // login methods.
        Screens.tap(map, "Log in");
        map.findViewById(R.id.login_button).performClick();
        assertEquals(LoginMethodsActivity.class.getName(), Screens.startedInApp(map).getComponent().getClassName());
    }

    @Test
    public void aVehicleTypeChosenInTheSearchOptionsFiltersTheMapAndItsList() throws Exception {
        map.findViewById(R.id.search_layout).performClick();
        Intent request = Screens.startedInApp(map);
        assertEquals(DiscoveryDashboardSearchOptionsActivity.class.getName(), request.getComponent().getClassName());
        Activity options = Screens.start(request);
        Screens.tap(options, "Bike");
        options.findViewById(R.id.show_results_button).performClick();
        // The options screen's result is passed back by hand so that the map applies the chosen
        // vehicle type.
        shadowOf(map).receiveResult(request, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        // Old Town holds the e-bike, so it is the only marker left.
        Backend.await("the bikes", () -> placesOnTheMap().equals(List.of("Old Town")));
        // The chosen type is shown as text on the map screen.
        assertNotNull(Screens.withText(map, "Bike"));
        assertEquals(List.of("Old Town"), listedPlaces());
    }

    @Test
    public void movingTheMapReloadsThePlacesOfTheRegionItThenShows() throws Exception {
        // All four places are in the starting region.
        assertEquals(List.of("Main Station", "Office Garage", "Old Town", "Riverside"), placesOnTheMap());

        mapFragment().getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(RIVERSIDE, 16)); // zoomed in
        Backend.await("Riverside alone", () -> placesOnTheMap().equals(List.of("Riverside")));

        // newLatLng keeps zoom level 16, so panning to Old Town shows that place alone.
        mapFragment().getGoogleMap().moveCamera(CameraUpdateFactory.newLatLng(OLD_TOWN)); // panned
        Backend.await("Old Town alone", () -> placesOnTheMap().equals(List.of("Old Town")));
    }

    @Test
    public void theAuthenticationWallKeepsItsTextsAndRegisterWhenTheScreenIsRecreated() {
        Screens.tap(map, "Log in");
        // Recreation rebuilds the activity as on a configuration change; settle lets the new
        // instance finish laying out before the checks.
        Activity recreated = Screens.controller(map).recreate().get();
        Screens.settle();

        Screens.assertShows(recreated, recreated.getString(R.string.discovery_dashboard_authentication_wall_title));
        recreated.findViewById(R.id.register_button).performClick();
        // Only checks that the register button starts some screen.
        assertNotNull(shadowOf(recreated).getNextStartedActivity());
    }
}
