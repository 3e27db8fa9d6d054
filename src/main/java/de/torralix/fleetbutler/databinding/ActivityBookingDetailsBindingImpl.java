/*
 * Binds the booking details screen to a BookingViewModel: it maps 23 views, watches three LiveData
 * values from the view model, and pushes their contents into the bookingData RecyclerView and the
 * header ImageView through the Kotlin binding adapters. Each change source sets its own bit in
 * mDirtyFlags and requests a rebind; executeBindings then snapshots and clears the bits under the
 * lock, re-reads only the LiveData whose own bit or the view model bit is set, re-registers the
 * observers and calls the matching adapters. The three observed LiveData occupy local field slots
 * 0 to 2, and onFieldChange routes their changes back into bits.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;

public class ActivityBookingDetailsBindingImpl extends ActivityBookingDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices 3 to 22 are views found by id; slots 1 and 2 are absent here because the header
        // image and the booking list are found through their layout tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coordinator_layout, 3);
        sViewsWithIds.put(R.id.app_bar_layout, 4);
        sViewsWithIds.put(R.id.collapsing_toolbar, 5);
        sViewsWithIds.put(R.id.map, 6);
        sViewsWithIds.put(R.id.grayed_out_map_overlay, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.status_bar_overlay, 9);
        sViewsWithIds.put(R.id.refresh_layout, 10);
        sViewsWithIds.put(R.id.bottom_action_layout, 11);
        sViewsWithIds.put(R.id.bottom_action_separator, 12);
        sViewsWithIds.put(R.id.booking_action_button, 13);
        sViewsWithIds.put(R.id.intermediate_actions_layout, 14);
        sViewsWithIds.put(R.id.intermediate_action, 15);
        sViewsWithIds.put(R.id.booking_secondary_action, 16);
        sViewsWithIds.put(R.id.start_booking_action, 17);
        sViewsWithIds.put(R.id.start_booking_slider, 18);
        sViewsWithIds.put(R.id.start_booking_progress, 19);
        sViewsWithIds.put(R.id.dummy_tap_view, 20);
        sViewsWithIds.put(R.id.enter_pin_button, 21);
        sViewsWithIds.put(R.id.connection_overlay_frame, 22);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityBookingDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots cover the root at 0, the two tagged views at 1 and 2, and the id-mapped views
        // at 3 through 22.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityBookingDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observation slots, one for each LiveData read in executeBindings.
        super(bindingComponent, root, 3
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (android.widget.Button) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.Button) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.view.View) bindings[12]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[22]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
            , (android.view.View) bindings[20]
            , (com.google.android.material.button.MaterialButton) bindings[21]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (com.google.android.gms.maps.MapView) bindings[6]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.ProgressBar) bindings[19]
            , (com.ncorti.slidetoact.SlideToActView) bindings[18]
            , (android.view.View) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[8]
            );
        // The tags used to locate bookingData and header are cleared once those views are mapped.
        this.bookingData.setTag(null);
        this.header.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the bit with no source field; every mask in executeBindings (0x19, 0x1a,
                // 0x1c) includes it, so a full invalidate re-reads all three LiveData and reruns
                // all adapters.
                mDirtyFlags = 0x10L;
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
        // 2 is the binding id of the viewModel variable
        if (2 == variableId) {
            setViewModel((de.torralix.fleetbutler.viewmodels.BookingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable de.torralix.fleetbutler.viewmodels.BookingViewModel ViewModel) {
        // The field is written before the lock, then bit 0x8 is set; because 0x8 is in all three
        // masks, swapping the view model re-reads every LiveData and moves each observer slot to
        // the new instance's LiveData. A null view model leaves all three slots with no LiveData
        // and passes null to every adapter.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 car state list, 1
        // booking resource, 2 item list; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCarStateViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
            case 1 :
                return onChangeViewModelBookingData((androidx.lifecycle.LiveData<de.torralix.fleetbutler.data.remote.RemoteResource<de.torralix.fleetbutler_sdk.models.Booking>>) object, fieldId);
            case 2 :
                return onChangeViewModelViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole observed object changed
    private boolean onChangeViewModelCarStateViewData(androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelCarStateViewData, int fieldId) {
        // Sets only bit 0x1, so the next pass rebinds the car state items and leaves the header
        // and the other list alone; returning true reports that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBookingData(androidx.lifecycle.LiveData<de.torralix.fleetbutler.data.remote.RemoteResource<de.torralix.fleetbutler_sdk.models.Booking>> ViewModelBookingData, int fieldId) {
        // For example, a new booking resource sets 0x2, which matches only the 0x1a mask: the
        // image URL is re-read and bindImageFromUrl runs, while both list adapters are skipped.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelViewData(androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelViewData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 matches only the 0x1c mask, so just bindItemViewModels reruns.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing under the lock means a change that arrives while the views are being
        // updated sets a fresh bit that stays pending for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every read result starts as null; each adapter call below runs under the same mask as
        // its read, so a null passed on comes from a null view model, LiveData, value or link
        // rather than from a skipped read.
        java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelCarStateViewDataGet = null;
        de.torralix.fleetbutler.data.remote.RemoteResource<de.torralix.fleetbutler_sdk.models.Booking> viewModelBookingDataGet = null;
        java.lang.String viewModelBookingDataGetDataCarImageUrl = null;
        java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelViewDataGet = null;
        de.torralix.fleetbutler.viewmodels.BookingViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelCarStateViewData = null;
        androidx.lifecycle.LiveData<de.torralix.fleetbutler.data.remote.RemoteResource<de.torralix.fleetbutler_sdk.models.Booking>> viewModelBookingData = null;
        androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelViewData = null;

        // 0x1f is the union of all five bits, so any set bit reaches at least one of the reads
        // below.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is the car state bit 0x1 plus the view model bit 0x8 plus the invalidate bit
            // 0x10.
            if ((dirtyFlags & 0x19L) != 0) {

                if (viewModel != null) {
                    // read viewModel.carStateViewData
                    viewModelCarStateViewData = viewModel.getCarStateViewData();
                }
                // Slot 0 is re-pointed at the current LiveData, replacing the earlier
                // registration; with a null LiveData the slot is left with no observer.
                updateLiveDataRegistration(0, viewModelCarStateViewData);


                if (viewModelCarStateViewData != null) {
                    // read viewModel.carStateViewData.getValue()
                    viewModelCarStateViewDataGet = viewModelCarStateViewData.getValue();
                }
            }
            // 0x1a is the booking bit 0x2 plus 0x8 plus 0x10.
            if ((dirtyFlags & 0x1aL) != 0) {



                if (viewModel != null) {
                    // read viewModel.bookingData
                    viewModelBookingData = viewModel.getBookingData();
                }
                updateLiveDataRegistration(1, viewModelBookingData);


                if (viewModelBookingData != null) {
                    // read viewModel.bookingData.getValue()
                    viewModelBookingDataGet = viewModelBookingData.getValue();
                }


                // The URL is reached through resource, booking, car, image and url; a null at any
                // step leaves the URL null, and that null is still passed to bindImageFromUrl.
                if (viewModelBookingDataGet != null) {
                    // read viewModel.bookingData.getValue().getData()
                    de.torralix.fleetbutler_sdk.models.Booking viewModelBookingDataGetData = viewModelBookingDataGet.getData();


                    if (viewModelBookingDataGetData != null) {
                        // read viewModel.bookingData.getValue().getData().car
                        de.torralix.fleetbutler_sdk.models.Car viewModelBookingDataGetDataCar = viewModelBookingDataGetData.car;


                        if (viewModelBookingDataGetDataCar != null) {
                            // read viewModel.bookingData.getValue().getData().car.image
                            de.torralix.fleetbutler_sdk.models.Image viewModelBookingDataGetDataCarImage = viewModelBookingDataGetDataCar.image;


                            if (viewModelBookingDataGetDataCarImage != null) {
                                // read viewModel.bookingData.getValue().getData().car.image.url
                                viewModelBookingDataGetDataCarImageUrl = viewModelBookingDataGetDataCarImage.url;
                            }
                        }
                    }
                }
            }
            // 0x1c is the item list bit 0x4 plus 0x8 plus 0x10.
            if ((dirtyFlags & 0x1cL) != 0) {



                if (viewModel != null) {
                    // read viewModel.viewData
                    viewModelViewData = viewModel.getViewData();
                }
                updateLiveDataRegistration(2, viewModelViewData);


                if (viewModelViewData != null) {
                    // read viewModel.viewData.getValue()
                    viewModelViewDataGet = viewModelViewData.getValue();
                }
            }
        }
        // Both list adapters target the same bookingData RecyclerView; when both masks match, as
        // after setViewModel or invalidateAll, the car state items are bound first and the item
        // list second.
        if ((dirtyFlags & 0x19L) != 0) {

            de.torralix.fleetbutler.bindingadapters.RecyclerViewBindingAdaptersKt.bindCarStateItemViewModels(this.bookingData, viewModelCarStateViewDataGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            de.torralix.fleetbutler.bindingadapters.RecyclerViewBindingAdaptersKt.bindItemViewModels(this.bookingData, viewModelViewDataGet);
        }
        // The header image is refreshed only when the booking resource or the view model changed,
        // or on a full invalidate.
        if ((dirtyFlags & 0x1aL) != 0) {

            de.torralix.fleetbutler.bindingadapters.RecyclerViewBindingAdaptersKt.bindImageFromUrl(this.header, viewModelBookingDataGetDataCarImageUrl);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.carStateViewData
        flag 1 (0x2L): viewModel.bookingData
        flag 2 (0x4L): viewModel.viewData
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
