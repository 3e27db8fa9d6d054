/*
 * Connects a simple action row to a SimpleActionViewModel. The constructor resolves all six views
 * by their binding tags, creates one click callback and requests a full bind. setItemViewModel and
 * invalidateAll only raise dirty bits and schedule work, and executeBindings makes every view
 * write in a single pass. The click callback reads mItemViewModel at the moment of the click, so
 * it is attached once and still reaches whichever model is current.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel;

/**
 * Binds one SimpleActionViewModel: title, badge and action text (the last two GONE when null), the
 * icon GONE without a drawable, and the frame forwards clicks. The trailing icon keeps the layout's
 * chevron unless the view model sets another drawable.
 */
public class ItemSimpleActionBindingImpl extends ItemSimpleActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No lookups by id are needed: every view this class uses carries a binding tag, so
        // mapBindings finds each one by its tag.
        sViewsWithIds = null;
    }

    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback21;

    public ItemSimpleActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 frame (the root), 1 icon, 2 title, 3 badge, 4 action text, 5 trailing icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemSimpleActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass constructor's parameter order rather than slot order, so
        // the action text from slot 4 comes first and the title from slot 2 comes last.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.actionButton.setTag(null);
        this.badge.setTag(null);
        this.dataImage.setTag(null);
        this.frame.setTag(null);
        this.secondIcon.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback21 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // The callback is assigned before the first bind is requested, so executeBindings never
        // attaches a null listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Drops any pending bits and leaves only 0x2, the bit that also makes
                // executeBindings attach the click listener again.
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
            setItemViewModel((SimpleActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable SimpleActionViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Only bit 0x1 is raised, so binding a new model refreshes the texts and visibilities
            // but leaves the existing listener in place.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // Schedules executeBindings instead of running it now; several setter calls before the
        // next pass are all handled together.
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
            // Taking and zeroing the bits in one locked step means a setter that runs during this
            // pass marks the binding dirty again.
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        int itemViewModelIconDrawableJavaLangObjectNullViewGONEViewVISIBLE = 0;
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelBadgeNumber = null;
        int itemViewModelBadgeNumberJavaLangObjectNullViewGONEViewVISIBLE = 0;
        java.lang.String itemViewModelActionTitle = null;
        int itemViewModelActionTitleJavaLangObjectNullViewGONEViewVISIBLE = 0;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel itemViewModel = mItemViewModel;

        // Every field is read only from a non-null model; with a null model the strings and the
        // drawable all stay null, so the badge, action text and icon go GONE while the title is
        // cleared.
        if ((dirtyFlags & 0x3L) != 0) {

                // The drawable is read here only to choose the icon's visibility; this pass never
                // puts it into dataImage.
                if (itemViewModel != null) {
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                }
                // read itemViewModel.iconDrawable == null ? View.GONE : View.VISIBLE
                itemViewModelIconDrawableJavaLangObjectNullViewGONEViewVISIBLE = ((itemViewModelIconDrawable) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }
                // Example: a badgeNumber of "3" shows the badge with that text, while null hides
                // it.
                if (itemViewModel != null) {
                    // read itemViewModel.badgeNumber
                    itemViewModelBadgeNumber = itemViewModel.getBadgeNumber();
                }
                // read itemViewModel.badgeNumber == null ? View.GONE : View.VISIBLE
                itemViewModelBadgeNumberJavaLangObjectNullViewGONEViewVISIBLE = ((itemViewModelBadgeNumber) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                if (itemViewModel != null) {
                    // read itemViewModel.actionTitle
                    itemViewModelActionTitle = itemViewModel.getActionTitle();
                }
                // read itemViewModel.actionTitle == null ? View.GONE : View.VISIBLE
                itemViewModelActionTitleJavaLangObjectNullViewGONEViewVISIBLE = ((itemViewModelActionTitle) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // Runs only on a full bind (bit 0x2); after that the listener stays attached through
            // later model changes.
            this.frame.setOnClickListener(mCallback21);
        }
        // Example: flags of 0x1 after a new model pass this check but not the 0x2 check above.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, itemViewModelActionTitle);
            this.actionButton.setVisibility(itemViewModelActionTitleJavaLangObjectNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.badge, itemViewModelBadgeNumber);
            this.badge.setVisibility(itemViewModelBadgeNumberJavaLangObjectNullViewGONEViewVISIBLE);
            this.dataImage.setVisibility(itemViewModelIconDrawableJavaLangObjectNullViewGONEViewVISIBLE);
            // The title has no visibility binding, so a null title leaves a blank TextView that
            // still takes up its space.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // A click while no view model is set does nothing.
        if (itemViewModelJavaLangObjectNull) {

            // Runs on the thread that delivers the view's click, which for Android views is the
            // main thread.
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
