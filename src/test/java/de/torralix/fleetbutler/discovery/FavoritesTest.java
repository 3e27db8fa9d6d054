/*
 * Checks the list of a team's favourite stations, which is started directly as a caller would
 * start it. Before each test two stations of team 1 are stored as favourites through
 * FavoritesHelper. openFavorites starts the activity and waits until the expected number of rows
 * is bound. The tests then tap a row, which ends the screen with the chosen station as its result,
 * or toggle a row's box, which changes the stored favourites at once.
 */
package de.torralix.fleetbutler.discovery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.FavoritesActivity;
import de.torralix.fleetbutler.fragments.FavoritesFragment;
import de.torralix.fleetbutler.helper.FavoritesHelper;
import de.torralix.fleetbutler.models.GraphitiParking;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

import static de.torralix.fleetbutler.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourite stations (job 28) of the demo driver's City Fleet team, a free-floating one: Main
 * Station (the Compact EV and the Box car, both booked from in a few minutes) and Old Town (the
 * e-bike, free). No screen of the app starts the list; it is started as a caller would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Team id under which the favourites are stored and read back.
     */
    private static final int CITY_FLEET = 1;

    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @Before
    public void signedInWithTwoFavouriteStations() throws Exception {
        Screens.installPlayServices();
        // Stations 1 and 2; the assertions below show that 2 is Old Town, since clearing Old Town
        // leaves only "1".
        FavoritesHelper.addFavoriteStation(context(), CITY_FLEET, 1);
        FavoritesHelper.addFavoriteStation(context(), CITY_FLEET, 2);
    }

    private static Activity openFavorites(int stations) throws InterruptedException {
        Activity favorites = Screens.start(new Intent(context(), FavoritesActivity.class));
        // Counts bound child rows, so the wait ends only once every expected station is shown.
        Backend.await(stations + " stations", () -> list(favorites).getChildCount() == stations);
        return favorites;
    }

    private static RecyclerView list(Activity favorites) {
        return favorites.findViewById(R.id.recycler_view);
    }

    private static View rowOf(RecyclerView list, String station) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.rowTexts(list, R.id.title).get(i).equals(station)) return list.getChildAt(i);
        }
        // Fails with the station's name when no row carries that title.
        throw new AssertionError(station + " is not listed");
    }

    @Test
    public void theFavouriteStationsShowTheirFreeVehiclesAndATappedOneGoesBackToTheCaller() throws Exception {
        Activity favorites = openFavorites(2);
        assertEquals(List.of("Main Station", "Old Town"), Screens.rowTexts(list(favorites), R.id.title));
        // Main Station's two cars are booked from in a few minutes, so none is counted as
        // available.
        assertEquals(List.of("0 vehicles available", "1 vehicle available"), Screens.rowTexts(list(favorites), R.id.free_vehicles));

        rowOf(list(favorites), "Old Town").performClick();
        assertTrue(favorites.isFinishing());
        // A tapped row ends the screen with RESULT_OK and the station parcelled under
        // ARGUMENT_STATION.
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
        GraphitiParking chosen = shadowOf(favorites).getResultIntent().getParcelableExtra(FavoritesFragment.ARGUMENT_STATION);
        assertEquals("Old Town", chosen.name);
    }

    @Test
    public void clearingAStationsBoxRemovesItFromTheTeamsFavouritesAndTickingItAddsItBack() throws Exception {
        View oldTownBox = rowOf(list(openFavorites(2)), "Old Town").findViewById(R.id.selection_check_box);

        oldTownBox.performClick();
        // The box writes to storage on each click: cleared, Old Town is removed; ticked again, it
        // comes back.
        assertEquals(Set.of("1"), FavoritesHelper.getFavoriteStations(context(), CITY_FLEET));
        oldTownBox.performClick();
        assertEquals(Set.of("1", "2"), FavoritesHelper.getFavoriteStations(context(), CITY_FLEET));

        oldTownBox.performClick();
        // After a third click the reopened list shows only Main Station, because the list is built
        // from the stored favourites.
        assertEquals(List.of("Main Station"), Screens.rowTexts(list(openFavorites(1)), R.id.title));
    }
}
