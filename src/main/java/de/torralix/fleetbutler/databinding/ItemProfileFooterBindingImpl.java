/*
 * Keeps the profile footer item's title, subtitle and icon in step with a FooterViewModel.
 * setItemViewModel and invalidateAll raise bits in mDirtyFlags and call requestRebind.
 * executeBindings then consumes the bits under the object's lock, reads the title, subtitle and
 * footer image from the model, and updates the views. The title and subtitle views show only for
 * non-null strings, and the icon shows only when getFooterImage returns a non-null Image. A null
 * model hides all three views.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemProfileFooterBindingImpl extends ItemProfileFooterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Four tagged views are expected: the root ConstraintLayout plus the icon, title and subtitle.
     */
    public ItemProfileFooterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Index 0 is the root, 1 the icon, 3 the subtitle and 2 the title. This matches the base
     * constructor's parameter order: icon, subtitle, title.
     */
    private ItemProfileFooterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Tags are cleared once mapBindings has used them to find each view.
        this.icon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        // Stores this binding on the root view so library lookups from that view return it.
        setRootTag(root);
        // Schedules the first full pass, so the footer reflects the model, or its absence, right
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting exactly 0x2 replaces the all-ones starting value and any pending bits.
                // executeBindings reacts to either bit of 0x3 in the same way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work as long as any stored bit has not been consumed by
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is recognised, and a value of another type fails at the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.profileitemviewmodels.FooterViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.profileitemviewmodels.FooterViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // ORing keeps a pending full-refresh bit next to the new-model bit.
            mDirtyFlags |= 0x1L;
        }
        // Listeners on this binding learn that variable 1 changed before the rebind is queued.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Consumes the stored bits atomically. A setter racing with this pass leaves its bit
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelSubtitle = null;
        int itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE = 0;
        boolean itemViewModelTitleJavaLangObjectNull = false;
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.FooterViewModel itemViewModel = mItemViewModel;
        int itemViewModelSubtitleJavaLangObjectNullViewVISIBLEViewGONE = 0;
        // The Image object itself is not placed on any view here; only whether it is null matters.
        de.torralix.fleetbutler_sdk.models.Image itemViewModelFooterImage = null;
        boolean itemViewModelSubtitleJavaLangObjectNull = false;
        int itemViewModelGetFooterImageJavaLangObjectNullViewGONEViewVISIBLE = 0;
        boolean itemViewModelGetFooterImageJavaLangObjectNull = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the three values stay null, so the title, subtitle and icon
                // all become GONE.
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.footerImage
                    itemViewModelFooterImage = itemViewModel.getFooterImage();
                }


                // read itemViewModel.title != null
                itemViewModelTitleJavaLangObjectNull = (itemViewModelTitle) != (null);
                // read itemViewModel.subtitle != null
                itemViewModelSubtitleJavaLangObjectNull = (itemViewModelSubtitle) != (null);
                // read itemViewModel.footerImage == null
                itemViewModelGetFooterImageJavaLangObjectNull = (itemViewModelFooterImage) == (null);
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
            // The image test is the inverse of the text tests: true means there is no image, which
            // leads to GONE below.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelGetFooterImageJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read itemViewModel.title != null ? View.VISIBLE : View.GONE
                itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelTitleJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
                itemViewModelSubtitleJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelSubtitleJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.footerImage == null ? View.GONE : View.VISIBLE
                itemViewModelGetFooterImageJavaLangObjectNullViewGONEViewVISIBLE = (itemViewModelGetFooterImageJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // Example: title "Version", a null subtitle and a non-null footer image. The title is
        // visible with that text, the subtitle is GONE with null text, and the icon is visible.
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon's visibility is the only property bound on it.
            this.icon.setVisibility(itemViewModelGetFooterImageJavaLangObjectNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            this.subtitle.setVisibility(itemViewModelSubtitleJavaLangObjectNullViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            this.title.setVisibility(itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
        flag 3 (0x8L): itemViewModel.subtitle != null ? View.VISIBLE : View.GONE
        flag 4 (0x10L): itemViewModel.footerImage == null ? View.GONE : View.VISIBLE
        flag 5 (0x20L): itemViewModel.footerImage == null ? View.GONE : View.VISIBLE
        flag 6 (0x40L): itemViewModel.title != null ? View.VISIBLE : View.GONE
        flag 7 (0x80L): itemViewModel.title != null ? View.VISIBLE : View.GONE
    flag mapping end*/
}
