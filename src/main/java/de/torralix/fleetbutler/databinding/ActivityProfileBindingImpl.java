/*
 * Binds a ProfileViewModel to the activity_profile layout, where the model's viewData list is the
 * only data shown. The constructor places the views into an index array, hands them to the base
 * class, and marks everything dirty. setViewModel and each change in the viewData LiveData set
 * bits in mDirtyFlags and request a rebind. executeBindings then reads and clears those bits under
 * the lock and passes the current list to bindItemViewModels. The offline panel, retry button and
 * logout button are handed to the base class as references, but no binding step touches them.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;

public class ActivityProfileBindingImpl extends ActivityProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives seven views fixed slots from 2 to 8; for example, logout_button goes to slot 8,
        // which the constructor casts to Button. Slots 0 and 1 are left for the root and for
        // profileData, which mapBindings finds through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.offline_layout, 4);
        sViewsWithIds.put(R.id.offline_title, 5);
        sViewsWithIds.put(R.id.offline_message, 6);
        sViewsWithIds.put(R.id.retry_button, 7);
        sViewsWithIds.put(R.id.logout_button, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 9 makes room for slots 0 through 8, the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order, not the slot order; for
        // example, bindings[6] is offline_message and bindings[5] is offline_title.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.Button) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            );
        this.mDirtyFlags = -1;
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Removes the lookup tags left on the two views found by tag, once they have been
        // collected.
        this.profileData.setTag(null);
        setRootTag(root);
        // Leaves only the 0x4 flag set, which still passes the 0x7 mask, so the first rebind binds
        // a null list even when no view model is present.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the only one handled; for any other id the method returns false.
        if (2 == variableId) {
            setViewModel((de.torralix.fleetbutler.viewmodels.ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable de.torralix.fleetbutler.viewmodels.ProfileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Marks the model dirty before notifying and requesting a rebind, so that the
            // scheduled executeBindings sees the change.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The binding registers only one observable, in slot 0, so this switch has a
                // single case.
                return onChangeViewModelViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelViewData(androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelViewData
            , int fieldId) {
        // Only a fieldId of 0 sets flag 0x1, and the true result makes the base class schedule a
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags in one synchronized step, so a change made while the
            // bindings run sets new bits and causes another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.ProfileViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelViewData = null;
        java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelViewDataGetValue = null;

        // Any of the three flags leads to a re-read. For example, a LiveData change leaves 0x1,
        // and 0x1 & 0x7 = 0x1, which is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.viewData
                    viewModelViewData = viewModel.getViewData();
                }
                // Moves observation from the old LiveData to the current one, or to none when the
                // model or its viewData is null.
                updateLiveDataRegistration(0, viewModelViewData);


                if (viewModelViewData != null) {
                    // read viewModel.viewData.getValue()
                    viewModelViewDataGetValue = viewModelViewData.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // profileData is the only view updated here, and it gets null whenever the model, its
            // LiveData or the LiveData's value is missing.
            de.torralix.fleetbutler.bindingadapters.RecyclerViewBindingAdaptersKt.bindItemViewModels(this.profileData, viewModelViewDataGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.viewData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
