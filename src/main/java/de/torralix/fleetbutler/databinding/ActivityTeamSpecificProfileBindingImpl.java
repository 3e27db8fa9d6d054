/*
 * Binds the profile screen's views to its view model. It maps the inflated views into the
 * base-class fields and keeps the list's items in step with the view model's viewData LiveData.
 * Setting the view model, a change in that LiveData, or invalidateAll each set a bit in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits, re-reads
 * the LiveData, registers it as local field 0 and hands its current list to bindItemViewModels.
 * onFieldChange answers that registration, and access to mDirtyFlags is synchronized on this.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.bindingadapters.RecyclerViewBindingAdaptersKt;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel;

public class ActivityTeamSpecificProfileBindingImpl extends ActivityTeamSpecificProfileBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Indexes 2 and 3 of the bindings array receive the views with these ids, while mapBindings
    // fills slots 0 and 1 without this table.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appbar, 2);
    sViewsWithIds.put(R.id.toolbar, 3);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ActivityTeamSpecificProfileBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityTeamSpecificProfileBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Passes 1 as the number of observed fields, matching the single LiveData tracked as local
    // field 0.
    super(bindingComponent, root, 1
        , (com.google.android.material.appbar.AppBarLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        , (androidx.appcompat.widget.Toolbar) bindings[3]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tags of the two mapped views, and setRootTag then records this binding on the
    // root.
    this.mboundView0.setTag(null);
    this.teamSpecificProfileData.setTag(null);
    setRootTag(root);
    // Forces a first full pass, so the list adapter is bound even before any view model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns instead of ORing: bit 0x4 lies outside both mapped flags but inside the 0x7 mask
        // that executeBindings tests, so every step runs.
        mDirtyFlags = 0x4L;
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
    // Only variable id 2 is accepted, and any other id returns false so the caller can tell it was
    // ignored. A value of the wrong type fails the cast with ClassCastException.
    if (2 == variableId) {
      setViewModel((TeamSpecificProfileViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable TeamSpecificProfileViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the LiveData that executeBindings registers.
        return onChangeViewModelViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelViewData(
      androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelViewData,
      int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        // Returning true makes the base class schedule a rebind, which re-reads the list.
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags under the lock means a change arriving during binding sets
      // fresh bits and triggers another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelViewDataJavaUtilListOfDeTorralixFleetbutlerViewmodelsItemViewModelGetValue = null;
    de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel viewModel = mViewModel;
    androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelViewData = null;

    // All three flags lead to the same work. For example, after setViewModel the flags are 0x2,
    // and 0x2 & 0x7 is non-zero, so the list is read and rebound.
    if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.viewData
                    viewModelViewData = viewModel.getViewData();
                }
                // Runs even when the value is null, which drops the observation of a previous view
                // model's LiveData.
                updateLiveDataRegistration(0, viewModelViewData);


                if (viewModelViewData != null) {
                    // read viewModel.viewData.getValue()
                    viewModelViewDataJavaUtilListOfDeTorralixFleetbutlerViewmodelsItemViewModelGetValue = viewModelViewData.getValue();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        // The list passed here is null when there is no view model, no LiveData or no value yet.
        RecyclerViewBindingAdaptersKt.bindItemViewModels(this.teamSpecificProfileData, viewModelViewDataJavaUtilListOfDeTorralixFleetbutlerViewmodelsItemViewModelGetValue);
    }
  }
  /**
   * Starts as all ones, but the constructor's invalidateAll overwrites it with 0x4.
   */
  private  long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
  /* flag mapping
      flag 0 (0x1L): viewModel.viewData
      flag 1 (0x2L): viewModel
    flag mapping end*/
}
