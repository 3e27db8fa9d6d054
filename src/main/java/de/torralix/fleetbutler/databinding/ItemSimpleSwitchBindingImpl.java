/*
 * Binds a row that holds one switch. executeBindings copies the view model's title and default
 * state into the switch whenever a view model is set or everything is invalidated. It attaches the
 * checked-change listener only on a full invalidation. Toggles run through
 * _internalCallbackOnCheckedChanged to the view model current at that moment, and a synchronized
 * dirty-flag long carries pending work from the setters to the next bind pass.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleSwitchViewModel;

/**
 * Binds one SimpleSwitchViewModel: the switch shows the title and starts in the default state;
 * every change after that goes to onCheckChanged.
 */
public class ItemSimpleSwitchBindingImpl extends ItemSimpleSwitchBinding implements de.torralix.fleetbutler.generated.callback.OnCheckedChangeListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No ids are mapped, so mapBindings finds the frame and the switch through their binding
        // tags, at indexes 0 and 1 of a 2-slot array.
        sViewsWithIds = null;
    }

    // variables
    @Nullable
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback23;

    public ItemSimpleSwitchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemSimpleSwitchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.frame.setTag(null);
        this.simpleSwitch.setTag(null);
        setRootTag(root);
        // listeners
        mCallback23 = new de.torralix.fleetbutler.generated.callback.OnCheckedChangeListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Leaves only bit 0x2, which the 0x3 masks below still match, so a full
                // invalidation rereads the title and default state as well.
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
        // Any id other than 1 returns false, telling the caller the variable is not part of this
        // layout.
        if (1 == variableId) {
            setItemViewModel((SimpleSwitchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable SimpleSwitchViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // For example, with flags 0x1 the result 0x1 & 0x3 is nonzero, so the title and state
            // are rebound. The result 0x1 & 0x2 is 0, so the listener is not attached again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields, so changes inside the view model show only after it is set again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        boolean itemViewModelDefaultCheckedState = false;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleSwitchViewModel itemViewModel = mItemViewModel;

        // With a null view model these defaults stay, so the switch gets null text and is
        // unchecked.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.defaultCheckedState
                    itemViewModelDefaultCheckedState = itemViewModel.getDefaultCheckedState();
                }
        }
        // On later passes the listener is already attached. If a newly set view model's default
        // differs from the switch's current state, setChecked reports that change to the new view
        // model's onCheckChanged.
        if ((dirtyFlags & 0x3L) != 0) {

            // Set before the listener is attached, so the first bind reports no change.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.simpleSwitch, itemViewModelDefaultCheckedState);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.simpleSwitch, itemViewModelTitle);
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // The inverse listener is null, so the checked state reaches the view model only
            // through mCallback23 and is never written back by two-way binding.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.simpleSwitch, mCallback23, (androidx.databinding.InverseBindingListener)null);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleSwitchViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        // Read at event time, so a toggle made while no view model is set is dropped. Otherwise
        // the view model receives the button and its new checked state.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {

            itemViewModel.onCheckChanged(callbackArg_0, callbackArg_1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
