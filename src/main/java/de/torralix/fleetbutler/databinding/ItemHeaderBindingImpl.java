/*
 * Binds a header row made of a title and a subtitle to a HeaderViewModel, hiding either text view
 * when the model's value for it is null. setItemViewModel stores the model and marks dirty bit
 * 0x1, invalidateAll marks bit 0x2, and executeBindings consumes both under the object's monitor
 * before writing text and visibility. There are no click listeners and no observed fields, so
 * onFieldChange has nothing to handle.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.HeaderViewModel;

public class ItemHeaderBindingImpl extends ItemHeaderBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id-only views are mapped; the three slots hold the root, the title and the subtitle.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The root ConstraintLayout from slot 0 is kept in this class only, because the base
        // binding receives just the two text views.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting flags with bit 0x2 so the first pass fills both views
        // even with no model set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing; a pending 0x1 is dropped, which is harmless since both
                // bits trigger the same full pass.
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
        // Only variable id 1 is taken; any other id returns false, and a non-null value of the
        // wrong type throws from the cast.
        if (1 == variableId) {
            setItemViewModel((HeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable HeaderViewModel ItemViewModel) {
        // Marks bit 0x1, announces the new model through notifyPropertyChanged(1) and schedules a
        // rebind.
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are snapshotted and cleared together so a model set mid-pass raises a new bit
        // rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelSubtitle = null;
        boolean itemViewModelTitleIsNull = false;
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.HeaderViewModel itemViewModel = mItemViewModel;
        int itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE = 0;
        int itemViewModelSubtitleIsNullIntegerGONEIntegerVISIBLE = 0;
        boolean itemViewModelSubtitleIsNull = false;

        // With a null model both title and subtitle are null, so both views get empty text and
        // turn GONE.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                }


                // read itemViewModel.title == null
                itemViewModelTitleIsNull = (itemViewModelTitle) == (null);


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelTitleIsNull) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                // read itemViewModel.title == null ? View.GONE : View.VISIBLE
                itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelTitleIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read itemViewModel.subtitle == null
                itemViewModelSubtitleIsNull = (itemViewModelSubtitle) == (null);


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelSubtitleIsNull) {
                            dirtyFlags |= 0x4L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                // read itemViewModel.subtitle == null ? View.GONE : View.VISIBLE
                itemViewModelSubtitleIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelSubtitleIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: title "Today" with a null subtitle leaves the title VISIBLE with that text
            // and the subtitle GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            this.subtitle.setVisibility(itemViewModelSubtitleIsNullIntegerGONEIntegerVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            this.title.setVisibility(itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
