/*
 * Binds a vehicle-data row to a VehicleDataViewModel, fills the title, subtitle and action texts,
 * shows or hides the icon views, and forwards clicks on frame to the view model. The flag cycle
 * works like this: setItemViewModel sets bit 0x1 and invalidateAll sets bit 0x2; executeBindings
 * then snapshots and clears the flags and writes the views. At most one of three trailing items is
 * shown, in priority order: the action button if there is an action title, else the second icon if
 * its drawable exists, else the more indicator if the view model asks for it. Lower-priority
 * properties are read only when every higher one is absent, and branch bits in the local flag copy
 * steer which blocks run.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.generated.callback.OnClickListener;

public class ItemVehicleDataBindingImpl extends ItemVehicleDataBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Two views registered by id but not bound get slots 7 and 8, after the bound views in
        // slots 0–6, so the array needs 9 entries.
        sViewsWithIds.put(R.id.image_frame, 7);
        sViewsWithIds.put(R.id.end_layout, 8);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView6;
    // listeners
    private final android.view.View.OnClickListener mCallback16;

    public ItemVehicleDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 9 must exceed the highest slot used, which is 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemVehicleDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the superclass constructor's parameters. Slot 6 is not
        // passed here; it is kept below as mboundView6.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.actionButton.setTag(null);
        this.dataImage.setTag(null);
        this.frame.setTag(null);
        // Slot 6 is an ImageView with no superclass field; executeBindings drives its visibility
        // from the more-indicator logic.
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.secondIcon.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback16 = new OnClickListener(this, 1);
        // Called after mCallback16 is created, so the first pass can attach it to frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 drops a pending 0x1, which is harmless because every property read
                // tests 0x3; the 0x2 bit also attaches the click listener.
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
        // Only id 1 is handled; other ids return false, and a wrong type throws at the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel ItemViewModel) {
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
        // The snapshot and clear happen under the setters' lock, so a concurrent change marks the
        // next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelSubtitle = null;
        int itemViewModelMoreIndicatorNeededVISIBLEViewGONE = 0;
        int secondIconVISIBLEViewGONE = 0;
        boolean itemViewModelSubtitleJavaLangStringNull = false;
        java.lang.String itemViewModelActionTitle = null;
        int itemViewModelTitleVISIBLEView8GONE = 0;
        int itemViewModelSubtitleVISIBLEViewGONE = 0;
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel itemViewModel = mItemViewModel;
        boolean itemViewModelActionTitleJavaLangStringNull = false;
        boolean itemViewModelSecondIconDrawableJavaLangObjectNull = false;
        int itemViewModelActionTitleJavaLangStringNullVISIBLEViewGONE = 0;
        boolean itemViewModelIconDrawableJavaLangObjectNull = false;
        java.lang.Boolean itemViewModelMoreIndicatorNeeded = null;
        android.graphics.drawable.Drawable itemViewModelSecondIconDrawable = null;
        boolean itemViewModelTitleJavaLangStringNull = false;
        boolean itemViewModelMoreIndicatorNeededBoolean = false;
        int itemViewModelIconDrawableJavaLangObjectNullVISIBLEView8GONE = 0;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        java.lang.String itemViewModelTitle = null;
        boolean actionTitleOrSecondIconPresent = false;
        int secondIconVisibility = 0;
        int moreIndicatorVisibility = 0;

        // The four properties every pass needs are read here; secondIconDrawable and
        // isMoreIndicatorNeeded are deferred to later blocks that run only when required.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.actionTitle
                    itemViewModelActionTitle = itemViewModel.getActionTitle();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }


                // read itemViewModel.subtitle != null
                itemViewModelSubtitleJavaLangStringNull = (itemViewModelSubtitle) != (null);
                // read itemViewModel.actionTitle != null
                itemViewModelActionTitleJavaLangStringNull = (itemViewModelActionTitle) != (null);
                // read itemViewModel.iconDrawable != null
                itemViewModelIconDrawableJavaLangObjectNull = (itemViewModelIconDrawable) != (null);
                // read itemViewModel.title != null
                itemViewModelTitleJavaLangStringNull = (itemViewModelTitle) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSubtitleJavaLangStringNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // A present action title sets 0x2880, which shares no bits with the mask 0x1040, so
            // the second-icon block is skipped. An absent one sets 0x1440, and 0x1440 & 0x1040 =
            // 0x1040, which enters that block.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelActionTitleJavaLangStringNull) {
                        dirtyFlags |= 0x2880L;
                }
                else {
                        dirtyFlags |= 0x1440L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelIconDrawableJavaLangObjectNull) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelTitleJavaLangStringNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
                itemViewModelSubtitleVISIBLEViewGONE = ((itemViewModelSubtitleJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.actionTitle != null ? View.VISIBLE : View.GONE
                itemViewModelActionTitleJavaLangStringNullVISIBLEViewGONE = ((itemViewModelActionTitleJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.iconDrawable != null ? View.VISIBLE : View.GONE
                itemViewModelIconDrawableJavaLangObjectNullVISIBLEView8GONE = ((itemViewModelIconDrawableJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read itemViewModel.title != null ? View.VISIBLE : View.GONE
                itemViewModelTitleVISIBLEView8GONE = ((itemViewModelTitleJavaLangStringNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // the second icon drawable is only read when there is no action title
        if ((dirtyFlags & 0x1040L) != 0) {

                // When this block is skipped, the drawable stays null and its flag false, but both
                // ternaries below consult that flag only when the action title is null.
                if (itemViewModel != null) {
                    // read itemViewModel.secondIconDrawable
                    itemViewModelSecondIconDrawable = itemViewModel.getSecondIconDrawable();
                }


                // read itemViewModel.secondIconDrawable != null
                itemViewModelSecondIconDrawableJavaLangObjectNull = (itemViewModelSecondIconDrawable) != (null);
            if((dirtyFlags & 0x1000L) != 0) {
                if(itemViewModelSecondIconDrawableJavaLangObjectNull) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            // The second icon is VISIBLE only if its drawable is non-null; otherwise it is GONE.
            if((dirtyFlags & 0x1000L) != 0) {

                // read itemViewModel.secondIconDrawable != null ? View.VISIBLE : View.GONE
                secondIconVISIBLEViewGONE = ((itemViewModelSecondIconDrawableJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Example: action title null and second icon drawable non-null gives a present flag of
        // true, so 0x80000 is set, the more-indicator block is skipped, mboundView6 becomes GONE
        // and secondIcon becomes VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {

                // read itemViewModel.actionTitle != null ? true : itemViewModel.secondIconDrawable != null
                actionTitleOrSecondIconPresent = ((itemViewModelActionTitleJavaLangStringNull) ? (true) : (itemViewModelSecondIconDrawableJavaLangObjectNull));
                // read itemViewModel.actionTitle != null ? View.GONE : secondIconVISIBLEViewGONE
                secondIconVisibility = ((itemViewModelActionTitleJavaLangStringNull) ? (android.view.View.GONE) : (secondIconVISIBLEViewGONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(actionTitleOrSecondIconPresent) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        // the more indicator is only evaluated when neither an action title nor a second icon is present
        if ((dirtyFlags & 0x40000L) != 0) {

                // This block is reached only through bit 0x40000, that is, when neither an action
                // title nor a second icon exists.
                if (itemViewModel != null) {
                    // read itemViewModel.moreIndicatorNeeded
                    itemViewModelMoreIndicatorNeeded = itemViewModel.isMoreIndicatorNeeded();
                }

                // safeUnbox turns a null Boolean into false, so a missing answer or a missing view
                // model hides the indicator.
                itemViewModelMoreIndicatorNeededBoolean = androidx.databinding.ViewDataBinding.safeUnbox(itemViewModelMoreIndicatorNeeded);
            if((dirtyFlags & 0x40000L) != 0) {
                if(itemViewModelMoreIndicatorNeededBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read itemViewModel.moreIndicatorNeeded ? View.VISIBLE : View.GONE
                itemViewModelMoreIndicatorNeededVISIBLEViewGONE = ((itemViewModelMoreIndicatorNeededBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // The more indicator is forced GONE whenever a higher-priority item is shown, even
                // if the view model asks for it.
                moreIndicatorVisibility = ((actionTitleOrSecondIconPresent) ? (android.view.View.GONE) : (itemViewModelMoreIndicatorNeededVISIBLEViewGONE));
        }
        // Unlike the other optional views, title has its own visibility, so a null title collapses
        // that view too.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, itemViewModelActionTitle);
            this.actionButton.setVisibility(itemViewModelActionTitleJavaLangStringNullVISIBLEViewGONE);
            this.dataImage.setVisibility(itemViewModelIconDrawableJavaLangObjectNullVISIBLEView8GONE);
            this.mboundView6.setVisibility(moreIndicatorVisibility);
            this.secondIcon.setVisibility(secondIconVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            this.subtitle.setVisibility(itemViewModelSubtitleVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            this.title.setVisibility(itemViewModelTitleVISIBLEView8GONE);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // frame, not the whole row root, receives clicks; the listener is attached only on
            // passes with 0x2 and reads mItemViewModel at click time.
            this.frame.setOnClickListener(mCallback16);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        // A single read into a local keeps the null check and the call on the same reference; with
        // no view model a click does nothing.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {
            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
