/*
 * Binds one row layout to a VehicleDataActionViewModel and forwards clicks on the row to it. The
 * view model's strings and drawables are written to the views, and any optional value that is null
 * hides its view with GONE. setItemViewModel, which setVariable calls for id 1, sets bit 0x1 in
 * mDirtyFlags, and invalidateAll sets bit 0x2; both then request a rebind. executeBindings later
 * takes and clears the flags under the object lock and writes the views. The click listener is
 * attached only on a pass with bit 0x2 set, and it reads the current view model when the click
 * happens.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.generated.callback.OnClickListener;

public class ItemVehicleDataActionBindingImpl extends ItemVehicleDataActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These views have ids but no binding expression, so they get the slots after the bound
        // views in 0–7. The bindings array therefore needs 10 entries.
        sViewsWithIds.put(R.id.image_frame, 8);
        sViewsWithIds.put(R.id.barrier, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback3;

    public ItemVehicleDataActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills one array slot per bound or
        // id-registered view; 10 must exceed the highest slot used, which is 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ItemVehicleDataActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts pick views by slot, so the argument order must match the superclass
        // constructor's parameters. The 0 is the number of observable fields, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.Barrier) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags the layout used to mark bound views, so no leftover marker stays on
        // them; setRootTag then links this binding to the root view.
        this.actionButton.setTag(null);
        this.dataImage.setTag(null);
        this.description.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.secondIcon.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        this.titleMore.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        // Called last, after mCallback3 exists, so the first binding pass has a non-null listener
        // to attach.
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
        // Any nonzero value counts as pending, including the all-ones value the field starts with.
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
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel ItemViewModel) {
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
        // The flags are copied and zeroed under the same lock the setters use, so a
        // setItemViewModel during this pass marks the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelDescription = null;
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelSubtitle = null;
        java.lang.String itemViewModelActionTitle = null;
        int descriptionVISIBLEView8GONE = 0;
        android.graphics.drawable.Drawable itemViewModelSecondaryIconDrawableResource = null;
        boolean itemViewModelActionTitleJavaLangStringNull = false;
        int secondIconVISIBLEViewGONE = 0;
        int subtitleVISIBLEViewGONE = 0;
        boolean itemViewModelDescriptionJavaLangStringNull = false;
        boolean itemViewModelSecondaryIconDrawableResourceJavaLangObjectNull = false;
        java.lang.String itemViewModelTitle = null;
        int titleMoreVISIBLEViewGONE = 0;
        boolean itemViewModelTitleMoreJavaLangStringNull = false;
        int actionButtonVISIBLEViewGONE = 0;
        java.lang.String itemViewModelTitleMore = null;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        boolean itemViewModelSubtitleJavaLangStringNull = false;
        boolean itemViewModelIconDrawableJavaLangObjectNull = false;
        int dataImageVISIBLEViewGONE = 0;

        // A new view model (0x1) or a full invalidation (0x2) means every property must be read
        // again; with a null view model all locals keep their null or false defaults.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.actionTitle
                    itemViewModelActionTitle = itemViewModel.getActionTitle();
                    // read itemViewModel.secondaryIconDrawableResource
                    itemViewModelSecondaryIconDrawableResource = itemViewModel.getSecondaryIconDrawableResource();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                    // read itemViewModel.titleMore
                    itemViewModelTitleMore = itemViewModel.getTitleMore();
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }


                // read itemViewModel.description != null
                itemViewModelDescriptionJavaLangStringNull = (itemViewModelDescription) != (null);
                // read itemViewModel.subtitle != null
                itemViewModelSubtitleJavaLangStringNull = (itemViewModelSubtitle) != (null);
                // read itemViewModel.actionTitle != null
                itemViewModelActionTitleJavaLangStringNull = (itemViewModelActionTitle) != (null);
                // read itemViewModel.secondaryIconDrawableResource != null
                itemViewModelSecondaryIconDrawableResourceJavaLangObjectNull = (itemViewModelSecondaryIconDrawableResource) != (null);
                // read itemViewModel.iconDrawable != null
                itemViewModelIconDrawableJavaLangObjectNull = (itemViewModelIconDrawable) != (null);
                // read itemViewModel.titleMore != null
                itemViewModelTitleMoreJavaLangStringNull = (itemViewModelTitleMore) != (null);
            // Each null check ORs one of a pair of bits into the local copy only, for example 0x80
            // for a non-null description and 0x40 for a null one; mDirtyFlags itself is not
            // touched.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelDescriptionJavaLangStringNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSubtitleJavaLangStringNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelActionTitleJavaLangStringNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSecondaryIconDrawableResourceJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelIconDrawableJavaLangObjectNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelTitleMoreJavaLangStringNull) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


                // read itemViewModel.description != null ? View.VISIBLE : View.GONE
                descriptionVISIBLEView8GONE = ((itemViewModelDescriptionJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
                subtitleVISIBLEViewGONE = ((itemViewModelSubtitleJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.actionTitle != null ? View.VISIBLE : View.GONE
                actionButtonVISIBLEViewGONE = ((itemViewModelActionTitleJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.secondaryIconDrawableResource != null ? View.VISIBLE : View.GONE
                secondIconVISIBLEViewGONE = ((itemViewModelSecondaryIconDrawableResourceJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.iconDrawable != null ? View.VISIBLE : View.GONE
                dataImageVISIBLEViewGONE = ((itemViewModelIconDrawableJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.titleMore != null ? View.VISIBLE : View.GONE
                titleMoreVISIBLEViewGONE = ((itemViewModelTitleMoreJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Text and visibility are written together for each view, so a view hidden as GONE still
        // receives its null text. title has no visibility binding and stays shown.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, itemViewModelActionTitle);
            this.actionButton.setVisibility(actionButtonVISIBLEViewGONE);
            this.dataImage.setVisibility(dataImageVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, itemViewModelDescription);
            this.description.setVisibility(descriptionVISIBLEView8GONE);
            this.secondIcon.setVisibility(secondIconVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            this.subtitle.setVisibility(subtitleVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleMore, itemViewModelTitleMore);
            this.titleMore.setVisibility(titleMoreVISIBLEViewGONE);
        }
        // Only a pass with 0x2 set attaches the listener; setting a new view model (0x1 alone)
        // keeps the existing listener, which still reaches the new model because it reads
        // mItemViewModel at click time.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView0.setOnClickListener(mCallback3);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        // The field is read once into a local, so the null check and the call use the same
        // reference; a click while no view model is set does nothing, and sourceId is ignored
        // because only one listener (id 1) exists.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {
            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
