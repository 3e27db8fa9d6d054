/*
 * Lists the user's in-app notifications in a paged, pull-to-refresh list with sticky headers, and
 * reloads them each time the screen resumes. The first refresh builds the adapter and wires its
 * listeners; later refreshes only ask it to reload. A tap on a local CREATE_PIN entry finishes
 * with a special result code for the caller. A tap on a server notification marks custom ones as
 * read, then tries the helper's opener and falls back to a details screen.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.InAppNotificationsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.AppUserNotificationHelper;
import de.torralix.fleetbutler.helper.UserNotificationsHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;

public class AppUserNotificationsActivity extends ModalActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The caller receives this result code and decides whether to show PIN creation; this screen
     * does not do it.
     */
    public static final int SHOW_PIN_CREATION_VIEW_RESULT_CODE = 11;

    public RecyclerView mAppUserNotificationsRecyclerView;
    private View mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mTopSeparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_user_notifications);

        mTopSeparator = findViewById(R.id.separator);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAppUserNotificationsRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.empty);

        // This layout manager is only read for its orientation to set up the divider; it is not
        // attached to the list here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mAppUserNotificationsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAppUserNotificationsRecyclerView.addItemDecoration(new DividerItemDecoration(mAppUserNotificationsRecyclerView.getContext(), layoutManager.getOrientation()));

        View closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(v -> {
            finish();
            overridePendingTransitionExit();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume also refreshes the list after returning from a details screen.
        refreshAppUserNotifications();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "app_user_notifications");
    }

    private void refreshAppUserNotifications() {
        // The adapter is null only on the first call, which is when it is created and wired up
        // once.
        final InAppNotificationsAdapter adapter = (InAppNotificationsAdapter) mAppUserNotificationsRecyclerView.getAdapter();

        if (adapter != null) {
            adapter.reload(this, false);
        } else {
            final InAppNotificationsAdapter finalAdapter = new InAppNotificationsAdapter(
                    () -> {
                        mTopSeparator.setVisibility(View.GONE);

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
            );
            mAppUserNotificationsRecyclerView.setAdapter(finalAdapter);
            // The adapter receives a fresh LinearLayoutManager, separate from the one used above
            // for the divider.
            finalAdapter.applyScrollListener(mAppUserNotificationsRecyclerView, new LinearLayoutManager(this));

            finalAdapter.applyEmptyState(mAppUserNotificationsRecyclerView, mEmptyView);

            finalAdapter.setOnItemClickListener((step, item) -> {
                // Local notifications other than CREATE_PIN do nothing when tapped.
                if (item instanceof AppUserNotificationHelper.LocalAppUserNotification) {
                    final AppUserNotificationHelper.LocalAppUserNotification localAppUserNotification = (AppUserNotificationHelper.LocalAppUserNotification) item;
                    if (localAppUserNotification.localType == AppUserNotificationHelper.EnumLocalAppUserNotificationType.CREATE_PIN) {
                        handleShowingCreatePinView();

                        return;
                    }
                } else {
                    if (UserNotificationsHelper.isCustomNotification(item)) {
                        // The mark-read request runs alongside the opening below; only a
                        // successful response reloads the list, with true instead of the false
                        // used on resume.
                        if (item.id != null) {
                            Api.getInstance().markAppUserNotificationAsRead(this, item.id, new BasicCallback<AppUserNotification>(this) {
                                @Override
                                public void success(AppUserNotification model) {
                                    super.success(model);

                                    finalAdapter.reload(AppUserNotificationsActivity.this, true);
                                }
                            });
                        }
                    }

                    // When the helper reports it could not open the item, the details screen gets
                    // the whole item as an extra.
                    final boolean result = AppUserNotificationHelper.openUserNotification(this, item);

                    if (!result) {
                        Intent intent = new Intent(AppUserNotificationsActivity.this, InAppNotificationDetailsActivity.class);
                        intent.putExtra("ARGUMENT_IN_APP_NOTIFICATION", item);
                        startActivity(intent);
                        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
                    }
                }
            });

            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(finalAdapter);
            mAppUserNotificationsRecyclerView.addItemDecoration(headersDecoration);

            finalAdapter.setOnPageLoadedListener((data, page) -> {
                // The separator appears only for a non-empty page, while the spinner stops after
                // every page, empty or not.
                if (data != null && data.size() > 0) {
                    mTopSeparator.setVisibility(View.VISIBLE);
                }

                mSwipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    protected void handleShowingCreatePinView() {
        // The result must be set before finish, or the caller will not receive it.
        setResult(SHOW_PIN_CREATION_VIEW_RESULT_CODE);

        finish();
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public void onRefresh() {
        refreshAppUserNotifications();
    }
}
