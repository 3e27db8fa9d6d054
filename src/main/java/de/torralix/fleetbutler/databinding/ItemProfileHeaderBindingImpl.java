/*
 * Fills an ItemProfileHeaderBinding from the views of an inflated header row and keeps the title
 * and subtitle in step with a HeaderViewModel. setItemViewModel stores the model, raises dirty bit
 * 0x1 and asks for a rebind, while invalidateAll replaces the bits with 0x2. executeBindings later
 * takes and clears the bits under the lock and, if either bit is set, writes both strings and
 * their visibilities. Reading and clearing mDirtyFlags only inside synchronized blocks means a
 * setter racing with a pending bind raises its bit again and is not lost.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.HeaderViewModel;

/**
 * Binds a profile HeaderViewModel: title and subtitle, each GONE when null. The teaser icon is
 * loaded by the view model itself in setDataBinding.
 */
public class ItemProfileHeaderBindingImpl extends ItemProfileHeaderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expression are found by id and placed in slots 3 to 5
        // of the bindings array; slots 0 to 2 hold the root, title and subtitle, which are found
        // by their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_layout, 3);
        sViewsWithIds.put(R.id.teaser_image, 4);
        sViewsWithIds.put(R.id.teaser_icon, 5);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemProfileHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array: the root, the two bound TextViews and the three
        // views found only by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemProfileHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to its view type in the superclass constructor's parameter order, not
        // slot order: image_layout from slot 3 comes first and the title from slot 1 comes last.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.subtitle.setTag(null);
        this.title.setTag(null);
        // The root ConstraintLayout has no public field; it is held here only so its tag can be
        // cleared.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind; this replaces the all-ones value of the field initializer with
        // exactly 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough, because 0x2 alone passes every 0x3
                // check in executeBindings, so a pending 0x1 bit adds nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll call until the next executeBindings has taken
            // the bits.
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
            setItemViewModel((HeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable HeaderViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Example: right after construction the flags are 0x2; setting a model makes them 0x3,
            // and one executeBindings pass covers both bits.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that property 1 changed; requestRebind then schedules
        // executeBindings instead of running it immediately.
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
            // The bits are cleared before any view is touched, so a change that arrives during the
            // update sets a bit again and is bound on the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelTitle = null;
        int itemViewModelTitleJavaLangObjectNullViewGONEViewVISIBLE = 0;
        java.lang.String itemViewModelSubtitle = null;
        int itemViewModelSubtitleJavaLangObjectNullViewGONEViewVISIBLE = 0;
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.HeaderViewModel itemViewModel = mItemViewModel;

        // With a null view model both strings stay null, so both TextViews get cleared text and
        // become GONE; only a null value hides a TextView.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }
                // read itemViewModel.title == null ? View.GONE : View.VISIBLE
                itemViewModelTitleJavaLangObjectNullViewGONEViewVISIBLE = ((itemViewModelTitle) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                if (itemViewModel != null) {
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                }
                // read itemViewModel.subtitle == null ? View.GONE : View.VISIBLE
                itemViewModelSubtitleJavaLangObjectNullViewGONEViewVISIBLE = ((itemViewModelSubtitle) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // The read and the write use the same 0x3 mask, so the locals' initial null and 0 reach
        // the views only when the model or its fields really are null.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            this.subtitle.setVisibility(itemViewModelSubtitleJavaLangObjectNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            this.title.setVisibility(itemViewModelTitleJavaLangObjectNullViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
