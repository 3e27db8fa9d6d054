/*
 * Keeps one TextView in step with a MessageViewModel through the data binding library. Setting the
 * view model or invalidating marks dirty flags and asks for a rebind; executeBindings later takes
 * and clears the flags and, if either is set, rebuilds the whole text from title and subtitle. No
 * listeners are bound, so both flags lead to the same work.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.MessageViewModel;

/**
 * Binds one booking MessageViewModel: the state title, with the optional subtitle on a second
 * line of the same text.
 */
public class ItemMessageBindingImpl extends ItemMessageBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }


    public ItemMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds two views: index 0 is the ConstraintLayout passed as frame, index 1 the
        // message TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.frame.setTag(null);
        this.message.setTag(null);
        setRootTag(root);
        // Sets 0x2 in place of the all-ones initial value, so the first pass writes the text even
        // if no view model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Variable id 1 is the only one handled; any other id returns false.
        if (1 == variableId) {
            setItemViewModel((MessageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable MessageViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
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
        // Reading and zeroing the flags in one locked step keeps a flag set during this pass for
        // the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelSubtitle = null;
        java.lang.String itemViewModelSubtitleJavaLangObjectNullItemViewModelTitleItemViewModelSubtitleItemViewModelTitle = null;
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.MessageViewModel itemViewModel = mItemViewModel;

        if ((dirtyFlags & 0x3L) != 0) {

                // With no view model both parts stay null and the text ends up cleared.
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                }
                // read itemViewModel.subtitle != null ? itemViewModel.title + '\n' + itemViewModel.subtitle : itemViewModel.title
                itemViewModelSubtitleJavaLangObjectNullItemViewModelTitleItemViewModelSubtitleItemViewModelTitle = ((itemViewModelSubtitle) != (null)) ? (itemViewModelTitle + '\n' + itemViewModelSubtitle) : (itemViewModelTitle);
        }
        // For example, title Ready and subtitle Key in box become the two lines Ready and Key in
        // box; a null subtitle leaves just Ready, while an empty but non-null one still adds the
        // line break.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, itemViewModelSubtitleJavaLangObjectNullItemViewModelTitleItemViewModelSubtitleItemViewModelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
