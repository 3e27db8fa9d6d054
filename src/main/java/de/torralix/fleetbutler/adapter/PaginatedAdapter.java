package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Pagination;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of the adapters whose list comes page by page. Subclasses request a page in loadPage and
 * hand the result to onSuccess or onFailure. Row view types are 0 for an entry and 1 for the
 * loading row, which stands after the entries as long as another page may come.
 */
public abstract class PaginatedAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    /**
     * Called after every page request: with the page's entries and pagination on success, with
     * null for both on failure.
     */
    public interface OnPageLoadedListener<T> {
        void onPageLoaded(List<T> entries, Pagination pagination);
    }

    protected static final int VIEW_TYPE_ENTRY = 0;
    protected static final int VIEW_TYPE_LOADING = 1;

    protected List<T> mEntries = new ArrayList<>();
    protected OnItemClickListener<T> mOnItemClickListener;
    protected View.OnCreateContextMenuListener mOnCreateContextMenuListener;
    /**
     * The error of the last request, or null after a successful one.
     */
    protected Callback.Error mLastRequestError;

    private OnPageLoadedListener<T> mOnPageLoadedListener;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private boolean mIsLoading = false;
    private boolean mHasMorePages = true;
    private int mNextPage = 1;
    /**
     * Set by a reload that keeps the shown entries until the first page replaces them.
     */
    private boolean mReplaceEntriesOnNextPage = false;
    /**
     * Set by a reload that comes while a request runs; the first page is requested with it once
     * that request has answered, and the answer is dropped.
     */
    private Context mReloadContext;

    protected abstract void loadPage(Context context, int page);

    protected abstract VH onCreateEntryViewHolder(ViewGroup parent);

    protected abstract VH onCreateLoadingViewHolder(ViewGroup parent);

    protected abstract void onBindEntryViewHolder(VH holder, int position);

    /**
     * Called when the empty view is shown, so that subclasses can fill it.
     */
    protected void onAfterEmptyState(View emptyView) {
    }

    /**
     * Requests the next page, unless a request is running or the last page has come.
     */
    public void loadMore(Context context) {
        if (context == null || mIsLoading || !mHasMorePages) {
            return;
        }
        mIsLoading = true;
        loadPage(context, mNextPage);
    }

    /**
     * Loads the list again from its first page. With keepEntriesWhileLoading the shown entries
     * stay until the first page replaces them; otherwise the list empties at once and shows the
     * loading row.
     */
    public void reload(Context context, boolean keepEntriesWhileLoading) {
        mReloadContext = mIsLoading ? context : null;
        mIsLoading = mReloadContext != null;
        mHasMorePages = true;
        mNextPage = 1;
        mLastRequestError = null;
        mReplaceEntriesOnNextPage = keepEntriesWhileLoading;
        if (!keepEntriesWhileLoading) {
            mEntries.clear();
        }
        notifyDataSetChanged();
        updateEmptyState();
        loadMore(context);
    }

    /**
     * Appends a loaded page. Without a next page in the pagination the loading row goes away.
     */
    protected void onSuccess(List<T> entries, Pagination pagination) {
        if (requestPendingReload()) {
            return;
        }
        mIsLoading = false;
        mLastRequestError = null;
        if (mReplaceEntriesOnNextPage) {
            mEntries.clear();
            mReplaceEntriesOnNextPage = false;
        }
        if (entries != null) {
            mEntries.addAll(entries);
        }
        mHasMorePages = pagination != null && pagination.nextPage != null;
        if (mHasMorePages) {
            mNextPage = pagination.nextPage;
        }
        notifyDataSetChanged();
        updateEmptyState();
        if (mOnPageLoadedListener != null) {
            mOnPageLoadedListener.onPageLoaded(entries, pagination);
        }
    }

    /**
     * Keeps the entries loaded so far and stops paging, so that the loading row does not request
     * the failed page again and again. A reload starts over.
     */
    protected void onFailure(Context context, Callback.Error error, JSONObject response) {
        if (requestPendingReload()) {
            return;
        }
        mIsLoading = false;
        mLastRequestError = error;
        mHasMorePages = false;
        mReplaceEntriesOnNextPage = false;
        notifyDataSetChanged();
        updateEmptyState();
        if (mOnPageLoadedListener != null) {
            mOnPageLoadedListener.onPageLoaded(null, null);
        }
    }

    /**
     * Gives the recycler view its layout manager, loads further pages when its end is scrolled
     * into view, and requests the first page. Set the adapter on the recycler view first.
     */
    public void applyScrollListener(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        mRecyclerView = recyclerView;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // A recycler view that got a new adapter drops the listener of the old one.
                if (view.getAdapter() != PaginatedAdapter.this) {
                    view.removeOnScrollListener(this);
                    return;
                }
                if (layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loadMore(view.getContext());
                }
            }
        });
        loadMore(recyclerView.getContext());
    }

    /**
     * The empty view takes the place of the recycler view once the loading has ended without
     * entries.
     */
    public void applyEmptyState(RecyclerView recyclerView, View emptyView) {
        mRecyclerView = recyclerView;
        mEmptyView = emptyView;
        updateEmptyState();
    }

    private boolean requestPendingReload() {
        if (mReloadContext == null) {
            return false;
        }
        Context context = mReloadContext;
        mReloadContext = null;
        loadPage(context, mNextPage);
        return true;
    }

    private void updateEmptyState() {
        if (mRecyclerView == null || mEmptyView == null) {
            return;
        }
        boolean isEmpty = mEntries.isEmpty() && !mIsLoading && !mHasMorePages;
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            onAfterEmptyState(mEmptyView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPageLoadedListener(OnPageLoadedListener<T> listener) {
        mOnPageLoadedListener = listener;
    }

    /**
     * Subclasses register it on their entry rows.
     */
    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
        mOnCreateContextMenuListener = listener;
    }

    @Override
    public int getItemCount() {
        return mEntries.size() + (mHasMorePages ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mEntries.size() ? VIEW_TYPE_ENTRY : VIEW_TYPE_LOADING;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return onCreateLoadingViewHolder(parent);
        }
        return onCreateEntryViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ENTRY) {
            onBindEntryViewHolder(holder, position);
        } else if (position != 0) {
            // The first page is requested by applyScrollListener or reload; a loading row after
            // entries asks for the next one.
            loadMore(holder.itemView.getContext());
        }
    }
}
