/*
 * Fills the drawer's menu page and starts the screens it leads to, working with the drawer only
 * through a host activity that implements DrawerActivity. With any other host, the drawer calls do
 * nothing. onViewCreated registers a listener on the host's DrawerLayout and onDestroyView removes
 * it; the listener refreshes the team header whenever the drawer opens and reports closing to the
 * host. Entries go through openScreen(Intent), which closes the drawer, starts the activity and
 * plays a slide-in transition. Carpools, invite and organizations first load data over the API and
 * open their screen only in the success callback.
 */
package de.torralix.fleetbutler.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AppSettingsActivity;
import de.torralix.fleetbutler.activities.CarpoolDetailsActivity;
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity;
import de.torralix.fleetbutler.activities.FavoritesActivity;
import de.torralix.fleetbutler.activities.InviteFamilyMemberActivity;
import de.torralix.fleetbutler.activities.MyBookingsActivity;
import de.torralix.fleetbutler.activities.MyOrganizationsActivity;
import de.torralix.fleetbutler.activities.SearchTeamsActivity;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.api.GraphitiBasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.StaticRedirectsHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse;
import de.torralix.fleetbutler.models.GraphitiOrganization;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Carpool;
import de.torralix.fleetbutler_sdk.models.CarpoolsResponse;
import de.torralix.fleetbutler_sdk.models.Family;
import de.torralix.fleetbutler_sdk.models.Team;

/**
 * The menu page of the dashboard's drawer: the selected team, which leads to the team selection,
 * and the screens the menu opens. Each entry closes the drawer before it opens its screen.
 */
public class NavigationFragment extends Fragment {

    /**
     * The dashboard that holds the drawer with the pager of team selection and menu.
     */
    public interface DrawerActivity {
        /**
         * May be null; every caller in this fragment checks it before use.
         */
        DrawerLayout getDrawerLayout();

        /**
         * The drawer has been closed.
         */
        void onDrawerClosed();

        /**
         * Shows the team selection page of the drawer.
         */
        void showTeamSelection();

        void onTeamSelected(Team selectedTeam);
    }

    /**
     * Bound in onCreateView and null before it; showSelectedTeam checks mTeamName as the sign that
     * the views exist.
     */
    private ImageView mTeamImage;
    private TextView mTeamName;
    private View mCarpoolsEntry;
    private View mInviteFamilyMemberEntry;

    /**
     * Kept in a field so the very same instance can be removed in onDestroyView. Opening refreshes
     * the header, so a team changed meanwhile shows up.
     */
    private final DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            showSelectedTeam();
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            DrawerActivity drawerActivity = getDrawerActivity();
            if (drawerActivity != null) {
                drawerActivity.onDrawerClosed();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        mTeamImage = view.findViewById(R.id.team_image);
        mTeamName = view.findViewById(R.id.team_name);

        // The team header does not close the drawer; it switches the drawer to its team selection
        // page.
        view.findViewById(R.id.team_layout).setOnClickListener(v -> {
            DrawerActivity drawerActivity = getDrawerActivity();
            if (drawerActivity != null) {
                drawerActivity.showTeamSelection();
            }
        });
        view.findViewById(R.id.navigation_my_bookings).setOnClickListener(v -> openScreen(MyBookingsActivity.class));
        view.findViewById(R.id.navigation_profile).setOnClickListener(v ->
                openScreen(AccountHelper.getAccountIntent(getActivity())));
        view.findViewById(R.id.navigation_discovery).setOnClickListener(v -> openScreen(DiscoveryDashboardActivity.class));
        view.findViewById(R.id.navigation_favorites).setOnClickListener(v -> openScreen(FavoritesActivity.class));
        mCarpoolsEntry = view.findViewById(R.id.navigation_carpools);
        mCarpoolsEntry.setOnClickListener(v -> chooseCarpool());
        mInviteFamilyMemberEntry = view.findViewById(R.id.navigation_invite_family_member);
        mInviteFamilyMemberEntry.setOnClickListener(v -> openInviteFamilyMember());
        view.findViewById(R.id.navigation_my_organizations).setOnClickListener(v -> openMyOrganizations());
        // The activity is checked here because the Intent is built before openScreen runs its own
        // check.
        view.findViewById(R.id.navigation_search_teams).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                openScreen(new Intent(activity, SearchTeamsActivity.class).putExtra(SearchTeamsActivity.ARGUMENT_IS_LOGGED_IN_MODE, true));
            }
        });
        view.findViewById(R.id.navigation_app_settings).setOnClickListener(v -> openScreen(AppSettingsActivity.class));
        // Does not go through openScreen, so it closes the drawer itself before handing off to the
        // help center.
        view.findViewById(R.id.navigation_help_center).setOnClickListener(v -> {
            closeDrawer();
            StaticRedirectsHelper.openHelpCenter(getActivity());
        });

        TextView version = view.findViewById(R.id.navigation_version);
        version.setText(PrintHelper.getAppVersionString(inflater.getContext()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DrawerActivity drawerActivity = getDrawerActivity();
        // Registers only when the host is a DrawerActivity that has a layout. Otherwise no refresh
        // happens when the drawer opens, and onResume is the only refresh.
        if (drawerActivity != null && drawerActivity.getDrawerLayout() != null) {
            drawerActivity.getDrawerLayout().addDrawerListener(mDrawerListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showSelectedTeam();
    }

    @Override
    public void onDestroyView() {
        // Removed before the views go, so the drawer no longer calls into this fragment's old
        // views when it opens or closes.
        DrawerActivity drawerActivity = getDrawerActivity();
        if (drawerActivity != null && drawerActivity.getDrawerLayout() != null) {
            drawerActivity.getDrawerLayout().removeDrawerListener(mDrawerListener);
        }
        super.onDestroyView();
    }

    private void showSelectedTeam() {
        // mTeamName is null before onCreateView, and getContext is null once detached; either case
        // ends the refresh.
        if (mTeamName == null || getContext() == null) {
            return;
        }
        Team team = Api.getInstance().getSelectedTeam();
        mTeamName.setText(team != null ? team.name : null);
        // Carpools and family sharing are features of the selected team.
        mCarpoolsEntry.setVisibility(TeamHelper.featureCarpooling() && TeamHelper.isUserEnrolledForCarpooling() ? View.VISIBLE : View.GONE);
        // Carpools need both the feature and the user's enrolment, while the family invite needs
        // only the feature.
        mInviteFamilyMemberEntry.setVisibility(TeamHelper.featureFamilySharing() ? View.VISIBLE : View.GONE);
        // The placeholder is set first so a previous team's picture does not linger when the new
        // team has no medium image URL.
        mTeamImage.setImageResource(R.drawable.ic_group_black_24dp);
        if (team != null && team.image != null && team.image.mediumUrl != null) {
            PrintHelper.picture(getContext(), team.image.mediumUrl, mTeamImage, 0, false);
        }
    }

    /**
     * Builds a plain intent for the screen class; without an activity nothing opens.
     */
    private void openScreen(Class<? extends Activity> screen) {
        Activity activity = getActivity();
        if (activity != null) {
            openScreen(new Intent(activity, screen));
        }
    }

    /**
     * My organizations lists the organizations it is handed, so they are loaded first; with none
     * the screen closes at once.
     */
    private void openMyOrganizations() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Asks for the current user with its organizations. On success, organizations.data is
        // copied into an ArrayList because putParcelableArrayListExtra takes only that type.
        new Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganization>>().getGraphitiCallResults(activity, "current_user",
                new GraphitiGenericArrayResponse<>(GraphitiOrganization.class).getClassType(), Collections.singletonList("organizations"),
                new ParamsForGraphitiCallBuilder().export(), new GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiOrganization>>(activity) {
                    @Override
                    public void success(GraphitiGenericArrayResponse<GraphitiOrganization> organizations) {
                        super.success(organizations);
                        openScreen(new Intent(activity, MyOrganizationsActivity.class).putParcelableArrayListExtra(
                                MyOrganizationsActivity.ARGUMENT_ORGANIZATIONS, new ArrayList<>(organizations.data)));
                    }
                });
    }

    /**
     * The carpools of the team are loaded and offered for a choice; the chosen one opens in its
     * details, where a join request starts.
     */
    private void chooseCarpool() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Api.getInstance().getCarpools(activity, new BasicCallback<CarpoolsResponse>(activity) {
            @Override
            public void success(CarpoolsResponse response) {
                super.success(response);
                // A null list becomes empty, and the dialog then shows only its title and close
                // button. Null names become empty strings so that names stays index-aligned with
                // carpools; tapping item 2 opens carpools.get(2).
                List<Carpool> carpools = response.carpools != null ? response.carpools : new ArrayList<>();
                CharSequence[] names = new CharSequence[carpools.size()];
                for (int i = 0; i < carpools.size(); i++) {
                    names[i] = carpools.get(i).name != null ? carpools.get(i).name : "";
                }
                new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                        .setTitle(R.string.navigation_carpools_title)
                        .setItems(names, (dialog, which) -> openScreen(new Intent(activity, CarpoolDetailsActivity.class)
                                .putExtra(CarpoolDetailsActivity.ARGUMENT_CARPOOL, carpools.get(which))))
                        .setNegativeButton(R.string.common_close, (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /**
     * The invite screen shows the family it is handed, so the user's family is loaded first.
     */
    private void openInviteFamilyMember() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Api.getInstance().getFamily(activity, new BasicCallback<Family>(activity) {
            @Override
            public void success(Family family) {
                super.success(family);
                // The loaded family goes to the invite screen as its ARGUMENT_FAMILY extra.
                openScreen(new Intent(activity, InviteFamilyMemberActivity.class).putExtra(InviteFamilyMemberActivity.ARGUMENT_FAMILY, family));
            }
        });
    }

    private void openScreen(Intent intent) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The drawer is closed before the new screen starts, so it is already shut when the user
        // comes back.
        closeDrawer();
        startActivity(intent);
        // Runs right after startActivity so that the slide-from-right animation belongs to that
        // start.
        ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
    }

    private void closeDrawer() {
        DrawerActivity drawerActivity = getDrawerActivity();
        if (drawerActivity != null && drawerActivity.getDrawerLayout() != null) {
            // Closes the drawer on the start edge; without a host drawer this does nothing.
            drawerActivity.getDrawerLayout().closeDrawer(GravityCompat.START);
        }
    }

    @Nullable
    private DrawerActivity getDrawerActivity() {
        Activity activity = getActivity();
        return activity instanceof DrawerActivity ? (DrawerActivity) activity : null;
    }
}
