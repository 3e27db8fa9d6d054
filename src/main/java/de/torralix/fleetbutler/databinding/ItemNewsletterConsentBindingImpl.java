/*
 * Keeps the newsletter consent item's views in step with its NewsletterConsentViewModel by
 * tracking pending work as bits in mDirtyFlags. setItemViewModel and invalidateAll raise a bit and
 * call requestRebind. The library later calls executeBindings, which takes and clears the bits
 * under the object's lock, reads the title, description, status and icon drawable from the model,
 * and writes text and visibility onto the views. A view is shown only when its value is non-null
 * and is set to GONE otherwise, and a null model counts as all values null. No observable fields
 * are watched, so a change inside the model reaches the views only after setItemViewModel or
 * invalidateAll runs again.
 */
package de.torralix.fleetbutler.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemNewsletterConsentBindingImpl extends ItemNewsletterConsentBinding {

    /**
     * No included layouts and no views located only by id exist, so mapBindings gets null for both
     * tables and finds the views by their tags.
     */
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
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ItemNewsletterConsentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five tagged views are expected: the root plus the icon, switch, description and status.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * The bindings array is ordered by tag index: 0 is the root ConstraintLayout, 1 the icon, 2
     * the switch, 3 the description and 4 the status. The casts below depend on that order.
     */
    private ItemNewsletterConsentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means the base class keeps no listeners on observable fields,
        // which matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the binding tags that mapBindings read to locate each view, now that the views
        // are held in fields.
        this.description.setTag(null);
        this.icon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.simpleSwitch.setTag(null);
        this.status.setTag(null);
        // Stores this binding on the root view so library lookups from that view return it.
        setRootTag(root);
        // Forces a first full pass. mDirtyFlags becomes 0x2, and executeBindings treats any bit in
        // 0x3 as a reason to read the model and update every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces the all-ones starting value. Bit 0x2 alone is enough
                // because executeBindings only tests the mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while any stored bit has not yet been consumed by
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the only id this binding accepts. Any other id returns false and leaves
        // the binding unchanged, and a value of the wrong type fails at the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.profileitemviewmodels.NewsletterConsentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.profileitemviewmodels.NewsletterConsentViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Bit 0x1 records that the model reference changed. It is ORed in, so a pending 0x2
            // from invalidateAll survives.
            mDirtyFlags |= 0x1L;
        }
        // Property listeners on this binding hear that variable 1 changed before the rebind is
        // scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and zeroed under the same lock the setters use. A bit raised
            // during this pass therefore stays stored and triggers its own rebind instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        boolean itemViewModelDescriptionJavaLangObjectNull = false;
        java.lang.String itemViewModelDescription = null;
        java.lang.String itemViewModelStatus = null;
        boolean itemViewModelStatusJavaLangObjectNull = false;
        // Reads the model once, so the whole pass works from one reference even if
        // setItemViewModel swaps it meanwhile.
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.NewsletterConsentViewModel itemViewModel = mItemViewModel;
        boolean itemViewModelTitleJavaLangObjectNull = false;
        int itemViewModelDescriptionViewVISIBLEViewGONE = 0;
        int itemViewModelIconDrawableJavaLangObjectNullViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        int itemViewModelStatusViewVISIBLEViewGONE = 0;
        int itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE = 0;

        // Either bit 0x1 (new model) or 0x2 (full refresh) triggers a reread. With neither set,
        // nothing is read or written.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves all four values null, which later hides every bound view.
                if (itemViewModel != null) {
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                    // read itemViewModel.status
                    itemViewModelStatus = itemViewModel.getStatus();
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }


                // read itemViewModel.description != null
                itemViewModelDescriptionJavaLangObjectNull = (itemViewModelDescription) != (null);
                // read itemViewModel.iconDrawable != null
                itemViewModelIconDrawableJavaLangObjectNullViewVISIBLEViewGONE = (((itemViewModelIconDrawable) != (null))) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.status != null
                itemViewModelStatusJavaLangObjectNull = (itemViewModelStatus) != (null);
                // read itemViewModel.title != null
                itemViewModelTitleJavaLangObjectNull = (itemViewModelTitle) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelDescriptionJavaLangObjectNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if((itemViewModelIconDrawable) != (null)) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelStatusJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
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
                // read itemViewModel.description != null ? View.VISIBLE : View.GONE
                itemViewModelDescriptionViewVISIBLEViewGONE = (itemViewModelDescriptionJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.status != null ? View.VISIBLE : View.GONE
                itemViewModelStatusViewVISIBLEViewGONE = (itemViewModelStatusJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read itemViewModel.title != null ? View.VISIBLE : View.GONE
                itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE = (itemViewModelTitleJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        // Example: title "Newsletter" with a null description, null status and no icon drawable.
        // The switch gets that text and VISIBLE, while the description, status and icon get GONE
        // and the two text views receive null text.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, itemViewModelDescription);
            this.description.setVisibility(itemViewModelDescriptionViewVISIBLEViewGONE);
            // Only the icon's visibility is bound. The drawable read from the model just decides
            // whether the icon is shown.
            this.icon.setVisibility(itemViewModelIconDrawableJavaLangObjectNullViewVISIBLEViewGONE);
            // The model's title becomes the switch's own label; there is no separate title text
            // view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.simpleSwitch, itemViewModelTitle);
            this.simpleSwitch.setVisibility(itemViewModelTitleJavaLangObjectNullViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.status, itemViewModelStatus);
            this.status.setVisibility(itemViewModelStatusViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): itemViewModel.iconDrawable != null ? View.VISIBLE : View.GONE
        flag 3 (0x8L): itemViewModel.iconDrawable != null ? View.VISIBLE : View.GONE
        flag 4 (0x10L): itemViewModel.status != null ? View.VISIBLE : View.GONE
        flag 5 (0x20L): itemViewModel.status != null ? View.VISIBLE : View.GONE
        flag 6 (0x40L): itemViewModel.title != null ? View.VISIBLE : View.GONE
        flag 7 (0x80L): itemViewModel.title != null ? View.VISIBLE : View.GONE
        flag 8 (0x100L): itemViewModel.description != null ? View.VISIBLE : View.GONE
        flag 9 (0x200L): itemViewModel.description != null ? View.VISIBLE : View.GONE
    flag mapping end*/
}
