/*
 * Binds a switch row to an ExtensiveOptionSwitchViewModel, showing title, subtitle, description,
 * icon and switch only when the model supplies them. setItemViewModel marks dirty bit 0x1 and
 * requests a rebind; executeBindings then reads every model property in one pass and applies text,
 * checked state and visibility. The row frame's click listener is attached on the full-refresh bit
 * 0x2 and looks up the current model only when clicked, so replacing the model needs no new
 * listener. The dirty bits live in one long guarded by the object's monitor.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel;

public class ItemExtensiveOptionSwitchBindingImpl extends ItemExtensiveOptionSwitchBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-only views without expressions go to slots 6 and 7 of the eight-slot bindings array;
     * slots 0 to 5 hold the row frame and the five bound views.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row_icon_frame, 6);
        sViewsWithIds.put(R.id.row_description_show_more, 7);
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemExtensiveOptionSwitchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills eight slots, one per bound or id-only view, before the private
        // constructor casts them to their view types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemExtensiveOptionSwitchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, so no observable is tracked and onFieldChange returns false; the
        // cast at each slot must match the view found there or construction throws.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // mapBindings has already used these tags to locate the bound views, so they are cleared
        // afterwards.
        this.rowDescription.setTag(null);
        this.rowFrame.setTag(null);
        this.rowIcon.setTag(null);
        this.rowSubtitle.setTag(null);
        this.rowSwitch.setTag(null);
        this.rowTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback2 is built, because the first pass, driven by bit 0x2, attaches that
        // listener to the row frame and would otherwise install null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 drops a pending 0x1, which is harmless because 0x2 also passes
                // every 0x3 test and in addition reattaches the frame listener.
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
        // Only variable id 1 is accepted; other ids return false so callers know the value went
        // unused, and a wrongly typed non-null value throws from the cast.
        boolean variableSet = true;
        if (1 == variableId) {
            setItemViewModel((ExtensiveOptionSwitchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable ExtensiveOptionSwitchViewModel ItemViewModel) {
        // Sets only bit 0x1, so the following pass refreshes text, checked state and visibility
        // but skips the listener step reserved for bit 0x2.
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
        // Copying and clearing the flags in one locked step means a model set during this pass
        // raises new bits and a later rebind rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        boolean itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLE = false;
        int itemViewModelSubtitleIsNullIntegerGONEIntegerVISIBLE = 0;
        int itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE = 0;
        int itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLEIntegerVISIBLEIntegerGONE = 0;
        java.lang.String itemViewModelSubtitle = null;
        int itemViewModelDescriptionIsNullIntegerGONEIntegerVISIBLE = 0;
        java.lang.String itemViewModelDescription = null;
        int itemViewModelIconDrawableIsNullIntegerGONEIntegerVISIBLE = 0;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel itemViewModel = mItemViewModel;
        boolean itemViewModelSwitchSelectedAndroidxDatabindingViewDataBindingSafeUnboxItemViewModelSwitchSelected = false;
        boolean itemViewModelTitleIsNull = false;
        boolean itemViewModelSubtitleIsNull = false;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel.EnumExtensiveOptionSwitchUIState itemViewModelState = null;
        boolean itemViewModelDescriptionIsNull = false;
        java.lang.Boolean itemViewModelSwitchSelected = null;
        boolean itemViewModelIconDrawableIsNull = false;

        // Runs on either bit. With a null model the strings, drawable, state and switch value stay
        // null, so every optional view turns GONE, the switch is hidden and its checked value
        // becomes false.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                    // read itemViewModel.state
                    itemViewModelState = itemViewModel.getState();
                    // read itemViewModel.isSwitchSelected()
                    itemViewModelSwitchSelected = itemViewModel.isSwitchSelected();
                }

                // read itemViewModel.title == null
                itemViewModelTitleIsNull = (itemViewModelTitle) == (null);
                // read itemViewModel.subtitle == null
                itemViewModelSubtitleIsNull = (itemViewModelSubtitle) == (null);
                // read itemViewModel.state == EnumExtensiveOptionSwitchUIState.EDITABLE
                itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLE = (itemViewModelState) == (de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel.EnumExtensiveOptionSwitchUIState.EDITABLE);
                // read itemViewModel.description == null
                itemViewModelDescriptionIsNull = (itemViewModelDescription) == (null);
                // read androidx.databinding.ViewDataBinding.safeUnbox(itemViewModel.isSwitchSelected())
                itemViewModelSwitchSelectedAndroidxDatabindingViewDataBindingSafeUnboxItemViewModelSwitchSelected = androidx.databinding.ViewDataBinding.safeUnbox(itemViewModelSwitchSelected);
                // read itemViewModel.iconDrawable == null
                itemViewModelIconDrawableIsNull = (itemViewModelIconDrawable) == (null);


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelDescriptionIsNull) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelSubtitleIsNull) {
                            dirtyFlags |= 0x4L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLE) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelIconDrawableIsNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelTitleIsNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // read itemViewModel.description == null ? View.GONE : View.VISIBLE
                itemViewModelDescriptionIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelDescriptionIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read itemViewModel.subtitle == null ? View.GONE : View.VISIBLE
                itemViewModelSubtitleIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelSubtitleIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read itemViewModel.state == EnumExtensiveOptionSwitchUIState.EDITABLE ? View.VISIBLE : View.GONE
                itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLEIntegerVISIBLEIntegerGONE = ((itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLE) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.iconDrawable == null ? View.GONE : View.VISIBLE
                itemViewModelIconDrawableIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelIconDrawableIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read itemViewModel.title == null ? View.GONE : View.VISIBLE
                itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE = ((itemViewModelTitleIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Text is applied even when the description is null, then visibility follows; for
            // example "Details" is shown VISIBLE, while null gives empty text and GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowDescription, itemViewModelDescription);
            this.rowDescription.setVisibility(itemViewModelDescriptionIsNullIntegerGONEIntegerVISIBLE);
            // rowIcon is shown when iconDrawable is non-null and hidden when it is null.
            this.rowIcon.setVisibility(itemViewModelIconDrawableIsNullIntegerGONEIntegerVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowSubtitle, itemViewModelSubtitle);
            this.rowSubtitle.setVisibility(itemViewModelSubtitleIsNullIntegerGONEIntegerVISIBLE);
            // CompoundButtonBindingAdapter.setChecked changes the switch only when its current
            // state differs; a null isSwitchSelected has already been unboxed to false by
            // safeUnbox.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rowSwitch, itemViewModelSwitchSelectedAndroidxDatabindingViewDataBindingSafeUnboxItemViewModelSwitchSelected);
            // The switch is visible only in state EDITABLE; any other state, or a null state,
            // hides it while its checked value is still applied.
            this.rowSwitch.setVisibility(itemViewModelStateEnumExtensiveOptionSwitchUIStateEDITABLEIntegerVISIBLEIntegerGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowTitle, itemViewModelTitle);
            this.rowTitle.setVisibility(itemViewModelTitleIsNullIntegerGONEIntegerVISIBLE);
        }
        // Bit 0x2 comes only from the initial flags and invalidateAll, so the listener is attached
        // on the first pass and on full refreshes, not for a model change alone.
        if ((dirtyFlags & 0x2L) != 0) {

            this.rowFrame.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelCallback2 = false;

                // itemViewModel != null
                itemViewModelCallback2 = (itemViewModel) != (null);
                // sourceId is not checked because mCallback2 is the only listener; the model is
                // read at click time and a null model makes the click a no-op.
                if (itemViewModelCallback2) {


                    itemViewModel.onItemClick();
                }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
