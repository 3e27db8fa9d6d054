/*
 * Binds a row whose root frame is the only view that takes input. The constructor looks up the
 * four views, and executeBindings attaches one click listener to the frame, but only during a full
 * invalidation. Each click goes through _internalCallbackOnClick to whichever view model is set at
 * that moment. A dirty-flag long records what must be rebound between a setter or invalidation and
 * the next bind pass, and it is guarded by synchronizing on the binding.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.MyMobilityPlansViewModel;

/**
 * Binds the mobility plans row: the frame forwards clicks; the three team images are loaded by the
 * view model in setDataBinding.
 */
public class ItemMyMobilityPlansBindingImpl extends ItemMyMobilityPlansBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each icon id to its slot in the bindings array. mapBindings then puts the frame at
        // index 0 and the icons at 1 to 3, which is why it is asked for 4 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.teaser_icon_1, 1);
        sViewsWithIds.put(R.id.teaser_icon_2, 2);
        sViewsWithIds.put(R.id.teaser_icon_3, 3);
    }

    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback20;

    public ItemMyMobilityPlansBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemMyMobilityPlansBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.frame.setTag(null);
        setRootTag(root);
        // listeners
        mCallback20 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them, leaving only bit 0x2, so the next
                // executeBindings attaches the click listener again.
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
        // Only id 1 is known here; any other id returns false, which tells the caller the variable
        // is not part of this layout.
        if (1 == variableId) {
            setItemViewModel((MyMobilityPlansViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable MyMobilityPlansViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Bit 0x1 marks a new view model. Clicks reach it at once, because the callback reads
            // the field when the click happens.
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
            // Copies and clears the flags under the lock, so a setter called during the bind marks
            // the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.MyMobilityPlansViewModel itemViewModel = mItemViewModel;

        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // Runs only when bit 0x2 is set. For example, after setItemViewModel alone the flags
            // are 0x1, 0x1 & 0x2 is 0, and the listener already attached stays.
            this.frame.setOnClickListener(mCallback20);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.MyMobilityPlansViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        // The view model is read at click time, so when none is set the click does nothing instead
        // of throwing.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {

            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
