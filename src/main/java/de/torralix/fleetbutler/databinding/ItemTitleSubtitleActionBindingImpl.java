/*
 * Writes a TitleSubtitleActionViewModel's title, subtitle and action title into the three text
 * views and sends clicks on the frame to the model's onClick. All state sits in one dirty bitmask:
 * 0x1 marks a new model, and 0x2 marks a full invalidate. The setters only set bits and request a
 * rebind, and executeBindings later takes and clears the mask and applies what those bits require.
 * The click listener is made once and reads the current model when clicked, so swapping models
 * needs no new listener.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitleSubtitleActionViewModel;

/**
 * Binds one TitleSubtitleActionViewModel: title, subtitle and action text; the frame forwards
 * clicks.
 */
public class ItemTitleSubtitleActionBindingImpl extends ItemTitleSubtitleActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    /**
     * Both are null because the layout has no included layouts and no views reached only by id, so
     * mapBindings finds every view by its binding tag.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback25;

    public ItemTitleSubtitleActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the number of tagged views, at indices 0 to 3 of the array that mapBindings fills.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemTitleSubtitleActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the root frame, 1 the title, 2 the subtitle and 3 the action, reordered to
        // fit the base constructor; if the layout tags change, these indices must change with
        // them.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.action.setTag(null);
        this.frame.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback25 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // This sets the 0x2 bit, so the first executeBindings attaches the click listener even
        // before any model is set.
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
        // 1 is the id of itemViewModel; any other id returns false.
        if (1 == variableId) {
            setItemViewModel((TitleSubtitleActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable TitleSubtitleActionViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // The bit is ORed in so that a pending 0x2 from invalidateAll is kept; the setters and
            // executeBindings all lock on this.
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
            // The mask is copied and cleared in one locked step, so a setter that runs meanwhile
            // marks a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelSubtitle = null;
        java.lang.String itemViewModelActionTitle = null;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitleSubtitleActionViewModel itemViewModel = mItemViewModel;

        // For example, after invalidateAll alone the mask is 0x2, and 0x2 & 0x3 is nonzero, so the
        // texts are still set, and they are set to null when no model is present.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }
                if (itemViewModel != null) {
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                }
                if (itemViewModel != null) {
                    // read itemViewModel.actionTitle
                    itemViewModelActionTitle = itemViewModel.getActionTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener is attached only on a full invalidate (0x2); a new model alone (0x1)
            // keeps the same listener, which reads mItemViewModel at click time.
            this.frame.setOnClickListener(mCallback25);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.action, itemViewModelActionTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitleSubtitleActionViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // A click while no view model is set does nothing.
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
