/*
 * Loads the user's notifications in a single request and shows them as one list under two sticky
 * headers. loadPage fetches the remote notifications and lets AppUserNotificationHelper merge
 * local ones into them. It then sorts action-required items first and hands the result to the base
 * class with no pagination. The static getHeaderId(AppUserNotification) is the single grouping
 * rule: it drives both the sort and the header id of each position, which keeps each group
 * together so that each header appears once. Entry, loading and header rows all share one
 * ViewHolder type, whose text views may be missing.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.AppUserNotificationHelper;
import de.torralix.fleetbutler.helper.UserNotificationsHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's in-app notifications as one page: the server's unread ones plus the local ones
 * AppUserNotificationHelper adds (such as "create a PIN"). Notifications that ask the user to act
 * come first, under their own sticky header; the others follow under a second one.
 */
public class InAppNotificationsAdapter extends PaginatedAdapter<AppUserNotification, InAppNotificationsAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<InAppNotificationsAdapter.ViewHolder> {

    /**
     * Called whenever the list turns out empty after loading.
     */
    public interface OnEmptyStateListener {
        void onEmptyState();
    }

    /**
     * Action-required has the lower id, so an ascending sort by header id puts those notifications
     * first.
     */
    private static final long HEADER_ID_ACTION_REQUIRED = 0;
    private static final long HEADER_ID_MESSAGES = 1;

    /**
     * May be null, which is why onAfterEmptyState checks it before calling.
     */
    private final OnEmptyStateListener mOnEmptyStateListener;

    public InAppNotificationsAdapter(OnEmptyStateListener onEmptyStateListener) {
        mOnEmptyStateListener = onEmptyStateListener;
    }

    @Override
    protected void loadPage(Context context, int page) {
        // The page argument is not used, because one call returns every notification.
        Api.getInstance().getAppUserNotifications(context, new BasicCallback<AppUserNotificationResponse>(context) {
            @Override
            public void success(AppUserNotificationResponse response) {
                super.success(response);
                AppUserNotificationHelper.addLocalNotificationsIfNeeded(context, response, new AppUserNotificationHelper.OnEnrichRemoteNotificationsListener() {
                    @Override
                    public void onEnrichingIsDone(List<AppUserNotification> notifications) {
                        // All notifications come at once, so there is no further page.
                        onSuccess(sortActionRequiredFirst(notifications), null);
                    }

                    @Override
                    public void onNoNotificationsInHand() {
                        // With no notifications at all, the load still completes, with an empty
                        // list and no pagination.
                        onSuccess(new ArrayList<>(), null);
                    }
                });
            }

            @Override
            public void failure(Error error, JSONObject errorResponse) {
                super.failure(error, errorResponse);
                onFailure(context, error, errorResponse);
            }
        });
    }

    /**
     * A stable sort, so each group keeps the server's order.
     */
    private static List<AppUserNotification> sortActionRequiredFirst(List<AppUserNotification> notifications) {
        List<AppUserNotification> sorted = new ArrayList<>(notifications);
        // Example: [message A, action B, message C] becomes [B, A, C], since Long.compare orders
        // id 0 before id 1.
        Collections.sort(sorted, (a, b) -> Long.compare(getHeaderId(a), getHeaderId(b)));
        return sorted;
    }

    /**
     * Local notifications (such as "create a PIN") also ask the user to act.
     */
    private static long getHeaderId(AppUserNotification notification) {
        // A remote notification counts as action-required when the helper's filter keeps it in a
        // one-element list. Local notifications skip that check.
        if (notification instanceof AppUserNotificationHelper.LocalAppUserNotification
                || !UserNotificationsHelper.getActionRequiredNotificationsOnly(Collections.singletonList(notification)).isEmpty()) {
            return HEADER_ID_ACTION_REQUIRED;
        }
        return HEADER_ID_MESSAGES;
    }

    @Override
    protected void onAfterEmptyState(View emptyView) {
        if (mOnEmptyStateListener != null) {
            mOnEmptyStateListener.onEmptyState();
        }
    }

    @Override
    protected ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_title_subtitle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false);
        // The loading layout is wrapped in the same ViewHolder type, so every row type can share
        // one holder class.
        return new ViewHolder(view);
    }

    @Override
    protected void onBindEntryViewHolder(ViewHolder holder, int position) {
        final AppUserNotification notification = mEntries.get(position);
        // The null checks cover holders whose layout has no such view.
        if (holder.title != null) {
            holder.title.setText(notification.title);
        }
        if (holder.subtitle != null) {
            holder.subtitle.setText(notification.message);
            // The subtitle is hidden for a null or empty message. Visibility is set on every bind,
            // which resets recycled rows.
            holder.subtitle.setVisibility(notification.message == null || notification.message.isEmpty() ? View.GONE : View.VISIBLE);
        }
        // The lambda captures this position's notification, and the listener field is read only at
        // click time, so a listener set after binding still receives the click.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, notification);
            }
        });
    }

    /**
     * The loading row has no header.
     */
    @Override
    public long getHeaderId(int position) {
        // A position past the entries, which is the loading row at index mEntries.size(), gets -1,
        // an id distinct from both groups.
        if (position >= mEntries.size()) {
            return -1;
        }
        return getHeaderId(mEntries.get(position));
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_in_app_notifications, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        if (holder.title != null) {
            // The header title comes from the same per-position group id that the row uses.
            holder.title.setText(getHeaderId(position) == HEADER_ID_ACTION_REQUIRED
                    ? R.string.in_app_notifications_action_required_header
                    : R.string.in_app_notifications_messages_header);
        }
    }

    /**
     * Entries, the loading row and both headers are all built from this one class, so findViewById
     * may return null for either field, depending on the layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null in the loading row.
         */
        final TextView title;
        final TextView subtitle;

        ViewHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }
}
