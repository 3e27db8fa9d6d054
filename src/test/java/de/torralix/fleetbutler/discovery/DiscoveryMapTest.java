package de.torralix.fleetbutler.discovery;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity;
import de.torralix.fleetbutler.activities.DiscoveryPoiDetailsActivity;
import de.torralix.fleetbutler.activities.LoginActivity;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static de.torralix.fleetbutler.discovery.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The public discovery map (job 28) in a flavour that has it: the backend stand-in's places are
 * Main Station and Old Town (City Fleet), Office Garage (Office Pool) and Riverside, all in Berlin.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryMapTest {
    private FleetBackendStub backend;

    @Before
    public void aPhoneWithTheDiscoveryMapSwitchedOn() throws Exception {
        backend = Backend.start();
        Screens.installPlayServices();
        Screens.overrideFlag("support_discovery_dashboard", true);
    }

    @After
    public void cleanUp() throws Exception {
        Screens.clearFlagOverrides();
        backend.stop();
    }

    @Test
    public void signedOutTheLauncherOpensTheMapWhosePlacesListAndOpenTheirDetailsBehindTheLoginWall() throws Exception {
        Activity map = Screens.launchUntil(DiscoveryDashboardActivity.class);
        waitFor("the places of the map's region", () -> map.findViewById(R.id.list_view_button).isShown());

        map.findViewById(R.id.list_view_button).performClick();
        RecyclerView list = map.findViewById(R.id.full_pois_list_view);
        waitFor("the list", () -> list.getChildCount() == 4);
        assertEquals(List.of("Main Station", "Old Town", "Office Garage", "Riverside"), Screens.rowTexts(list, R.id.title));

        Screens.tap(map, "Riverside");
        Intent details = Screens.nextStarted(map);
        assertEquals(DiscoveryPoiDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity place = Screens.start(details);
        assertTrue(Screens.withText(place, "Riverside") != null);

        Screens.tap(map, map.getString(R.string.discovery_dashboard_authentication_wall_tab_title));
        map.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(map).getComponent().getClassName());
    }
}
