/*
 * Pushes a PricingSlotViewModel's four strings into the pricing slot item's text views, showing
 * each view only when its string is non-null. Pending work is kept as bits in mDirtyFlags:
 * setItemViewModel raises 0x1, invalidateAll sets 0x2, and both call requestRebind.
 * executeBindings takes and clears the bits under the object's lock, then reads getTitle,
 * getTitleInfo, getSubtitle and getSubtitleInfo. The view fields and mItemViewModel come from
 * ItemPricingSlotBinding, which this class fills through its constructor. No observable fields are
 * tracked, so a model that changes its strings needs setItemViewModel or invalidateAll again
 * before the views update.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemPricingSlotBindingImpl extends ItemPricingSlotBinding {

    /**
     * No included layouts and no id-only views are declared, so mapBindings receives null for both
     * tables.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ItemPricingSlotBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the five tagged views of the item layout into an array indexed by
        // tag number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Index 0 is cast to ConstraintLayout and indices 3, 4, 1 and 2 to TextView, in the order the
     * base constructor takes its view parameters.
     */
    private ItemPricingSlotBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Each tag is cleared once its view is held, so the layout's binding markers do not stay
        // on the views.
        this.frameLayout.setTag(null);
        this.subtitle.setTag(null);
        this.subtitleInfo.setTag(null);
        this.title.setTag(null);
        this.titleInfo.setTag(null);
        // Stores this binding on the root view so library lookups from that view return it.
        setRootTag(root);
        // The first rebind is forced here. The views then show the model's values, or are hidden
        // while it is null, without waiting for setItemViewModel.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces the all-ones starting value and any pending bit. Only bits
                // inside 0x3 matter to executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while a setter or invalidateAll has raised a bit that executeBindings has not
            // yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 maps to the item view model. Other ids return false and leave the binding
        // unchanged, and a value of another type fails at the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel ItemViewModel) {
        // The reference is stored before the bit is raised, so the rebind the bit triggers sees
        // the new model.
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // ORing keeps a pending full-refresh bit next to the new-model bit.
            mDirtyFlags |= 0x1L;
        }
        // Listeners registered on this binding hear about variable 1 before the rebind is
        // scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and zeroed in one locked step. A setter that runs during this
            // pass raises a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A single read of the model keeps the pass consistent even if setItemViewModel replaces
        // it meanwhile.
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel itemViewModel = mItemViewModel;
        int itemViewModelSubtitleInfoJavaLangObjectNullViewVISIBLEViewGONE = 0;
        int itemViewModelTitleInfoJavaLangObjectNullViewVISIBLEViewGONE = 0;
        java.lang.String itemViewModelTitleInfo = null;
        java.lang.String itemViewModelSubtitleInfo = null;
        java.lang.String itemViewModelTitle = null;
        boolean itemViewModelTitleJavaLangObjectNull = false;
        boolean itemViewModelSubtitleJavaLangObjectNull = false;
        java.lang.String itemViewModelSubtitle = null;
        boolean itemViewModelTitleInfoJavaLangObjectNull = false;
        boolean itemViewModelSubtitleInfoJavaLangObjectNull = false;
        int itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE = 0;
        int itemViewModelSubtitleJavaLangObjectNullViewVISIBLEViewGONE = 0;

        // Bits 0x1 and 0x2 are the only ones ever stored, and either one forces all four strings
        // to be read again.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no model every string stays null, so all four text views end up GONE.
                if (itemViewModel != null) {
                    // read itemViewModel.subtitleInfo
                    itemViewModelSubtitleInfo = itemViewModel.getSubtitleInfo();
                    // read itemViewModel.titleInfo
                    itemViewModelTitleInfo = itemViewModel.getTitleInfo();
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                }


                // read itemViewModel.subtitleInfo != null
                itemViewModelSubtitleInfoJavaLangObjectNull = (itemViewModelSubtitleInfo) != (null);
                // read itemViewModel.titleInfo != null
                itemViewModelTitleInfoJavaLangObjectNull = (itemViewModelTitleInfo) != (null);
                // read itemViewModel.title != null
                itemViewModelTitleJavaLangObjectNull = (itemViewModelTitle) != (null);
                // read itemViewModel.subtitle != null
                itemViewModelSubtitleJavaLangObjectNull = (itemViewModelSubtitle) != (null);
            // These branch bits go only into the local copy and are discarded when the method
            // returns. mDirtyFlags stays zero unless a setter runs.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSubtitleInfoJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelTitleInfoJavaLangObjectNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelTitleJavaLangObjectNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSubtitleJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read itemViewModel.subtitleInfo != null ? View.VISIBLE : View.GONE
                itemViewModelSubtitleInfoJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelSubtitleInfoJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.titleInfo != null ? View.VISIBLE : View.GONE
                itemViewModelTitleInfoJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelTitleInfoJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.title != null ? View.VISIBLE : View.GONE
                itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelTitleJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
                itemViewModelSubtitleJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelSubtitleJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        // Worked case: title "Standard", titleInfo "2 h", and null subtitle and subtitleInfo.
        // Title and titleInfo become VISIBLE with those texts, while subtitle and subtitleInfo
        // become GONE with null text.
        if ((dirtyFlags & 0x3L) != 0) {

            // Text and visibility are written as a pair for each view, so a hidden view also has
            // its old text replaced by null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            this.subtitle.setVisibility(itemViewModelSubtitleJavaLangObjectNullViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleInfo, itemViewModelSubtitleInfo);
            this.subtitleInfo.setVisibility(itemViewModelSubtitleInfoJavaLangObjectNullViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            this.title.setVisibility(itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleInfo, itemViewModelTitleInfo);
            this.titleInfo.setVisibility(itemViewModelTitleInfoJavaLangObjectNullViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
        flag 3 (0x8L): itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
        flag 4 (0x10L): itemViewModel.subtitleInfo != null ? View.VISIBLE : View.GONE
        flag 5 (0x20L): itemViewModel.subtitleInfo != null ? View.VISIBLE : View.GONE
        flag 6 (0x40L): itemViewModel.title != null ? View.VISIBLE : View.GONE
        flag 7 (0x80L): itemViewModel.title != null ? View.VISIBLE : View.GONE
        flag 8 (0x100L): itemViewModel.titleInfo != null ? View.VISIBLE : View.GONE
        flag 9 (0x200L): itemViewModel.titleInfo != null ? View.VISIBLE : View.GONE
    flag mapping end*/
}
