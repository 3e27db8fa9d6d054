/*
 * Moves the personal data list from a PersonalDataViewModel into the RecyclerView of the
 * activity_personal_data layout. The constructor collects the views into an index array and marks
 * the binding fully dirty. After that, setViewModel and changes in the model's viewData LiveData
 * each set a bit in mDirtyFlags and ask for a rebind. executeBindings then takes and clears those
 * bits under the lock, re-registers the LiveData observer, and passes the current list to
 * bindItemViewModels. All access to mDirtyFlags is synchronized on the binding, because setters
 * may run on a different thread from the rebind.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;

public class ActivityPersonalDataBindingImpl extends ActivityPersonalDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives the appbar and the toolbar fixed slots 2 and 3 in the bindings array. Slot 0 is
        // the root and slot 1 is the RecyclerView, which mapBindings finds through their binding
        // tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPersonalDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 sizes the bindings array to cover slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityPersonalDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, slot 0, which updateLiveDataRegistration later uses
        // for the viewData LiveData.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            );
        this.mDirtyFlags = -1;
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags mapBindings used to find these views, so the tags do not stay on them
        // after binding.
        this.mboundView0.setTag(null);
        this.personalData.setTag(null);
        setRootTag(root);
        // Sets the dirty flags to 0x4 so that the first executeBindings runs its block even when
        // no view model has been set, which binds a null list.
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
        // Only variable id 2 is accepted and routed to setViewModel; any other id returns false
        // and changes nothing.
        if (2 == variableId) {
            setViewModel((de.torralix.fleetbutler.viewmodels.PersonalDataViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable de.torralix.fleetbutler.viewmodels.PersonalDataViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // The dirty bit is set before the property notification and the rebind request, so the
        // rebind that follows always finds flag 0x2.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed slot, so every other id falls through to false.
                return onChangeViewModelViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelViewData(androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelViewData
            , int fieldId) {
        // Only a fieldId of 0 marks the list dirty. Returning true tells the base class that a
        // rebind is needed.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.PersonalDataViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelViewData = null;
        java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelViewDataGetValue = null;

        // The mask 0x7 covers all three flags, so a new model, a changed list or a full invalidate
        // all take the same path. For example, setViewModel leaves 0x2, and 0x2 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.viewData
                    viewModelViewData = viewModel.getViewData();
                }
                // Runs even when viewModelViewData is null, which drops the observer of the
                // previous model's LiveData. LiveData only reports changes here once the binding
                // has a lifecycle owner.
                updateLiveDataRegistration(0, viewModelViewData);


                if (viewModelViewData != null) {
                    // read viewModel.viewData.getValue()
                    viewModelViewDataGetValue = viewModelViewData.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Receives null when there is no view model, when its viewData is null, or when the
            // LiveData holds no value yet.
            de.torralix.fleetbutler.bindingadapters.RecyclerViewBindingAdaptersKt.bindItemViewModels(this.personalData, viewModelViewDataGetValue);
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
