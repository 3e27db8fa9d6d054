/*
 * Shows an EllipsizedTextViewModel's text and forwards taps on the whole row to the model's
 * onItemClick. setItemViewModel ORs bit 0x1 into mDirtyFlags and requests a rebind.
 * executeBindings snapshots and clears the flags under the lock, wires the frame listener on a
 * full rebind and sets the text whenever either bit is set.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

public class ItemEllipsizedTextBindingImpl extends ItemEllipsizedTextBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // more_button is found by ID and put in slot 2; the frame in slot 0 and the text in slot 1
        // are located through their tags.
        sViewsWithIds.put(R.id.more_button, 2);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    // 0x1: itemViewModel changed, 0x2: full rebind
    private long mDirtyFlags = -1L;

    public ItemEllipsizedTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root LinearLayout, 1 is the text and 2 is the more button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemEllipsizedTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.ellipsizedTextFrame.setTag(null);
        this.text.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with 0x2, which passes both the listener test and the text
                // test in executeBindings.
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
        // Only variable ID 1 sets the model; other IDs return false. A value of the wrong type
        // throws a ClassCastException.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is nothing to react to.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // A tap with no model set does nothing.
        if (itemViewModelJavaLangObjectNull) {
            itemViewModel.onItemClick();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        java.lang.String itemViewModelText = null;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel itemViewModel = mItemViewModel;

        // With a null model itemViewModelText stays null, and the text view is cleared below.
        if((dirtyFlags & 0x3L) != 0) {
            if (itemViewModel != null) {
                // read itemViewModel.text
                itemViewModelText = itemViewModel.getText();
            }
        }
        // The listener is wired to the whole frame, not the more button, and only on a full
        // rebind, because it never changes.
        if ((dirtyFlags & 0x2L) != 0) {
            this.ellipsizedTextFrame.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs for either bit, so a new model or a full rebind both refresh the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, itemViewModelText);
        }
    }
}
