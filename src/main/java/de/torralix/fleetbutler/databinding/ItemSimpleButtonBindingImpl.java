/*
 * Binds a SimpleButtonViewModel to the single button of its row. The constructor finds the root
 * FrameLayout and the button by their tags, creates one click callback and requests a full bind.
 * executeBindings copies the title into the button whenever either dirty bit is set. It attaches
 * the callback only on a full bind, and the callback forwards each click to the model current at
 * that moment.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel;

/**
 * Binds one SimpleButtonViewModel: the button shows its title and forwards clicks.
 */
public class ItemSimpleButtonBindingImpl extends ItemSimpleButtonBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both views carry binding tags, so no lookup by id is needed.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback22;

    public ItemSimpleButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 the root FrameLayout and 1 the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemSimpleButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[1]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.button.setTag(null);
        // The root has no public field; it is held here only so its tag can be cleared.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback22 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // The callback already exists at this point, so the first bind attaches a real listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Leaves only 0x2, so the next pass sets the text and also attaches the listener
                // again.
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
        // 1 is the id of itemViewModel; any other id returns false.
        if (1 == variableId) {
            setItemViewModel((SimpleButtonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable SimpleButtonViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Example: after construction the flags are 0x2, and this call makes them 0x3, which
            // one pass handles.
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
            // The bits are cleared inside the lock, so a model set during this pass is bound on
            // the next one.
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel itemViewModel = mItemViewModel;

        // With a null model the title stays null, so the button's text is cleared but the button
        // stays visible and clickable, and a click then does nothing.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener goes on the button rather than the root, so only taps on the button
            // reach the model.
            this.button.setOnClickListener(mCallback22);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs on a new model (0x1) as well as a full bind (0x2), unlike the listener step
            // above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, itemViewModelTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // A click while no view model is set does nothing.
        if (itemViewModelJavaLangObjectNull) {

            // The model is read when the click happens, so a model set after the listener was
            // attached still receives the click.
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
