/*
 * Binds a more-info action row to a ListMoreInfoActionViewModel, hiding the title, description and
 * icon when the model has no value for them. setItemViewModel marks dirty bit 0x1, invalidateAll
 * marks bit 0x2, and executeBindings consumes both under the object's monitor before writing text
 * and visibility. The frame's click listener is attached only on bit 0x2 and finds the current
 * model at click time, then calls its onClick.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel;

public class ItemListMoreInfoActionBindingImpl extends ItemListMoreInfoActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The disclosure icon carries no expression and takes slot 4; slots 0 to 3 hold the frame,
     * icon, title and description.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.disclosure_icon, 4);
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public ItemListMoreInfoActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills five slots, one per bound or id-only view, which the private
        // constructor then casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemListMoreInfoActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is tracked, so onFieldChange returns false;
        // each cast must match the view type at its slot.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.description.setTag(null);
        this.frame.setTag(null);
        this.icon.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Called after mCallback6 exists, since the first pass, driven by bit 0x2, attaches that
        // listener to the frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 drops a pending 0x1 without loss, because 0x2 passes every 0x3
                // test and also reattaches the listener.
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
        // Only variable id 1 is accepted; other ids return false, and a wrongly typed non-null
        // value throws from the cast.
        boolean variableSet = true;
        if (1 == variableId) {
            setItemViewModel((ListMoreInfoActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable ListMoreInfoActionViewModel ItemViewModel) {
        // Sets only bit 0x1, so the next pass refreshes text and visibility but leaves the frame
        // listener as it is.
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
        // Snapshot and clear happen in one locked step so a model set during the pass raises a new
        // bit and another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE = 0;
        java.lang.String itemViewModelTitle = null;
        int itemViewModelDescriptionIsNullIntegerGONEIntegerVISIBLE = 0;
        boolean itemViewModelTitleIsNull = false;
        java.lang.String itemViewModelDescription = null;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        boolean itemViewModelIconDrawableIsNull = false;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel itemViewModel = mItemViewModel;
        boolean itemViewModelDescriptionIsNull = false;
        int itemViewModelIconDrawableIsNullIntegerGONEIntegerVISIBLE = 0;

        // With a null model title, description and drawable stay null, so title, description and
        // icon all turn GONE.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                }


                // read itemViewModel.title == null
                itemViewModelTitleIsNull = (itemViewModelTitle) == (null);
                // read itemViewModel.description == null
                itemViewModelDescriptionIsNull = (itemViewModelDescription) == (null);
                // read itemViewModel.iconDrawable == null
                itemViewModelIconDrawableIsNull = (itemViewModelIconDrawable) == (null);


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelDescriptionIsNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // read itemViewModel.description == null ? View.GONE : View.VISIBLE
                itemViewModelDescriptionIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelDescriptionIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelIconDrawableIsNull) {
                            dirtyFlags |= 0x4L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelTitleIsNull) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // read itemViewModel.iconDrawable == null ? View.GONE : View.VISIBLE
                itemViewModelIconDrawableIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelIconDrawableIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read itemViewModel.title == null ? View.GONE : View.VISIBLE
                itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelTitleIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // Attached once per full refresh; the listener needs no update when the model changes
            // because it reads mItemViewModel only when clicked.
            this.frame.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Text is set before visibility; a description of "More" shows VISIBLE, while null
            // leaves empty text and GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, itemViewModelDescription);
            this.description.setVisibility(itemViewModelDescriptionIsNullIntegerGONEIntegerVISIBLE);
            // The icon view is shown when iconDrawable is non-null and hidden when it is null.
            this.icon.setVisibility(itemViewModelIconDrawableIsNullIntegerGONEIntegerVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            this.title.setVisibility(itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelCallback6 = false;

                // itemViewModel != null
                itemViewModelCallback6 = (itemViewModel) != (null);
                // Only one listener exists, so sourceId is ignored; a click with no model bound
                // does nothing.
                if (itemViewModelCallback6) {


                    itemViewModel.onClick();
                }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
