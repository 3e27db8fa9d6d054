/*
 * Shows a DateTimeRangeViewModel's start and end calendars as two-line texts and sends taps on
 * either side back to the model. setItemViewModel marks bit 0x1 and requests a rebind.
 * executeBindings formats both calendars through PrintHelper into "date\ntime" strings and puts
 * them on the from and until views. The two frames share one handler, told apart by source id 1 or
 * 2, which calls onClick with false for the start and true for the end. mDirtyFlags, guarded by
 * synchronized(this), is the state shared between the setter and the rebind.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel;

import java.util.Calendar;

public class ItemDateTimeRangeBindingImpl extends ItemDateTimeRangeBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These four views are found by ID and land in slots 5 to 8; the remaining slots come from
        // views whose tags are cleared in the constructor.
        sViewsWithIds.put(R.id.time_frame, 5);
        sViewsWithIds.put(R.id.time_separator, 6);
        sViewsWithIds.put(R.id.until_title, 7);
        sViewsWithIds.put(R.id.from_title, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundRootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * A second listener so that taps on the end frame carry source id 2, distinct from the start
     * frame's id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    // 0x1: itemViewModel changed, 0x2: full rebind
    private long mDirtyFlags = -1L;

    public ItemDateTimeRangeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine is the size of the bindings array: slot 0 is the root and slots 1 to 8 are the
        // child views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemDateTimeRangeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        this.from.setTag(null);
        this.fromFrame.setTag(null);
        // The root ConstraintLayout is not a superclass field, so this class keeps its own
        // reference to it.
        this.boundRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.boundRootLayout.setTag(null);
        this.until.setTag(null);
        this.untilFrame.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        mCallback6 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x2, which is enough to trigger both the text
                // update and the listener wiring.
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
        // Only variable ID 1 is accepted; any other ID returns false. A value of the wrong type
        // throws a ClassCastException.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, as the zero local field count shows, so no field
        // change can arrive.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId picks the side: 1 calls onClick(false) and 2 calls onClick(true). Any other id
        // does nothing, as does any click while the model is null.
        switch(sourceId) {
            case 1: {
                de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;
                // argument passed to itemViewModel.onClick
                boolean itemViewModelOnClick = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {
                    itemViewModelOnClick = false;
                    itemViewModel.onClick(itemViewModelOnClick);
                }
                break;
            }
            case 2: {
                de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;
                // argument passed to itemViewModel.onClick
                boolean itemViewModelOnClick = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {
                    itemViewModelOnClick = true;
                    itemViewModel.onClick(itemViewModelOnClick);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a setItemViewModel during this pass sets a new bit
            // and schedules another pass.
            mDirtyFlags = 0;
        }
        // field variables
        DateTimeRangeViewModel itemViewModel = mItemViewModel;
        java.lang.String fromText = null;
        java.lang.String untilText = null;

        if ((dirtyFlags & 0x3L) != 0) {
            Calendar itemViewModelFrom = null;
            Calendar itemViewModelUntil = null;
            if (itemViewModel != null) {
                // read itemViewModel.from
                itemViewModelFrom = itemViewModel.getFrom();
                // read itemViewModel.until
                itemViewModelUntil = itemViewModel.getUntil();
            }
            // PrintHelper is called even when the model is null, so it receives null calendars in
            // that case.
            java.lang.String fromDate = PrintHelper.getDateString(itemViewModelFrom);
            java.lang.String fromTime = PrintHelper.getTimeString(itemViewModelFrom);
            java.lang.String untilTime = PrintHelper.getTimeString(itemViewModelUntil);
            java.lang.String untilDate = PrintHelper.getDateString(itemViewModelUntil);
            // date and time on separate lines
            fromText = fromDate + "\n" + fromTime;
            // If PrintHelper returns null, Java string concatenation writes the word null into
            // that part of the text.
            untilText = untilDate + "\n" + untilTime;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.from, fromText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.until, untilText);
        }
        // Both listeners are fixed objects, so they are wired only on a full rebind, not on every
        // model change.
        if ((dirtyFlags & 0x2L) != 0) {
            this.fromFrame.setOnClickListener(mCallback5);
            this.untilFrame.setOnClickListener(mCallback6);
        }
    }
}
