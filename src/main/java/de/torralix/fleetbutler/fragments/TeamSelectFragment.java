/*
 * The list shows the teams stored on the device first, when the view is built, then replaces them
 * with the server's answer each time the page resumes. The answer's first page is stored for the
 * next start, and when Api has no selected team the first team is chosen. The adapter asks Api for
 * the selected team each time it binds a row. Selecting a team therefore only needs
 * notifyDataSetChanged to move the check mark.
 */
package de.torralix.fleetbutler.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The team selection page of the dashboard's drawer. It shows the stored teams at once and the
 * fetched ones when they come; a tap selects a team. When no team is selected yet, the first one
 * is.
 */
public class TeamSelectFragment extends Fragment {

    /**
     * Created once with the fragment, so it outlives a recreated view; mEmptyView is looked up
     * again in each onCreateView.
     */
    private final TeamsAdapter mAdapter = new TeamsAdapter();
    private View mEmptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_select, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.empty);
        // The stored teams may be null; showTeams then shows the empty view.
        showTeams(TeamHelper.getOfflineTeams(inflater.getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, so returning to the page refreshes the list.
        loadTeams();
    }

    private void loadTeams() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Api.getInstance().getTeams(activity, new BasicCallback<TeamsResponse>(activity) {
            @Override
            public void success(TeamsResponse teamsResponse) {
                super.success(teamsResponse);
                // As in DashboardActivity.refreshTeams, only a first page is stored.
                if (teamsResponse.pagination != null && teamsResponse.pagination.currentPage != null
                        && teamsResponse.pagination.currentPage == 1) {
                    TeamHelper.setOfflineTeams(activity, teamsResponse);
                }
                // Picks the first team only when none is selected: teams [A, B] with nothing
                // selected select A.
                if (teamsResponse.teams != null && !teamsResponse.teams.isEmpty()
                        && Api.getInstance().getSelectedTeam() == null) {
                    onTeamClicked(teamsResponse.teams.get(0));
                }
                // The adapter and empty view are touched only while the fragment is attached.
                if (isAdded()) {
                    showTeams(teamsResponse);
                }
            }
        });
    }

    private void showTeams(TeamsResponse teamsResponse) {
        // A null response or a null team list becomes an empty list, so the empty view shows.
        List<Team> teams = teamsResponse != null && teamsResponse.teams != null ? teamsResponse.teams : new ArrayList<>();
        mAdapter.setTeams(teams);
        mEmptyView.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTeamClicked(Team team) {
        Activity activity = getActivity();
        // Only a DrawerActivity host applies the selection; with any other host the rows are just
        // bound again.
        if (activity instanceof NavigationFragment.DrawerActivity) {
            ((NavigationFragment.DrawerActivity) activity).onTeamSelected(team);
        }
        // Rebinds all rows, so the check mark follows the team Api now returns as selected.
        mAdapter.notifyDataSetChanged();
    }

    private class TeamsAdapter extends RecyclerView.Adapter<TeamViewHolder> {
        private List<Team> mTeams = new ArrayList<>();

        void setTeams(List<Team> teams) {
            // Keeps the given list itself rather than a copy.
            mTeams = teams;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_generic_selection_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
            Team team = mTeams.get(position);
            Team selectedTeam = Api.getInstance().getSelectedTeam();
            // Objects.equals also treats two null ids as equal.
            boolean isSelected = selectedTeam != null && Objects.equals(selectedTeam.id, team.id);
            holder.title.setText(team.name);
            // The placeholder is set first because holders are reused; a team without a medium
            // image would otherwise show the previous row's picture.
            holder.image.setImageResource(R.drawable.ic_group_black_24dp);
            if (team.image != null && team.image.mediumUrl != null) {
                PrintHelper.picture(holder.image.getContext(), team.image.mediumUrl, holder.image, 0, false);
            }
            holder.selectedIcon.setImageResource(R.drawable.ic_check_white);
            ImageViewCompat.setImageTintList(holder.selectedIcon,
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent)));
            // INVISIBLE rather than GONE keeps the icon's space, so the rows keep the same layout.
            holder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> onTeamClicked(team));
        }

        @Override
        public int getItemCount() {
            return mTeams.size();
        }
    }

    private static class TeamViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final ImageView selectedIcon;

        TeamViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            // The check mark goes into the row's disclosure_icon view of the shared selection
            // layout.
            selectedIcon = v.findViewById(R.id.disclosure_icon);
        }
    }
}
