/*
 * Puts a DetailedTextViewModel's title and details text onto two TextViews inside a
 * ConstraintLayout. setItemViewModel ORs bit 0x1 into mDirtyFlags and requests a rebind.
 * executeBindings takes and clears those flags under the lock, then reads both strings and sets
 * them. There are no click listeners and no observed fields.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemDetailedTextBindingImpl extends ItemDetailedTextBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is looked up by ID here; all three views are located through their tags.
        sViewsWithIds = null;
    }
    // 0x1: itemViewModel changed, 0x2: full rebind
    private long mDirtyFlags = -1L;

    public ItemDetailedTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root ConstraintLayout, 1 is title and 2 is detailsText, matching
        // the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemDetailedTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.detailsText.setTag(null);
        this.frameLayout.setTag(null);
        this.title.setTag(null);
        // Stores this binding on the root view so it can be fetched back from that view.
        setRootTag(root);
        // The first pass is scheduled with bit 0x2, so the texts are set even before any model
        // arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // ID 1 is the only variable; other IDs return false, and a value of the wrong type throws
        // a ClassCastException.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The zero local field count means nothing is observed, so this always returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags together keeps a concurrent set from being lost: it
            // raises a new bit after this point.
            mDirtyFlags = 0;
        }
        // field variables
        java.lang.String itemViewModelDetailsText = null;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;

        if((dirtyFlags & 0x3L) != 0) {
            // A null model leaves both strings null, so the next step clears both TextViews rather
            // than keeping old text.
            if(itemViewModel != null) {
                // read itemViewModel.detailsText
                itemViewModelDetailsText = itemViewModel.getDetailsText();
                // read itemViewModel.title
                itemViewModelTitle = itemViewModel.getTitle();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailsText, itemViewModelDetailsText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
        }
    }
}
