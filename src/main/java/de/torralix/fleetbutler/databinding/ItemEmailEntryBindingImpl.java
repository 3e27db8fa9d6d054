/*
 * Binds an email entry row to an EmailEntryViewModel. setItemViewModel stores the model and marks
 * dirty bit 0x1, invalidateAll marks the full-refresh bit 0x2, and requestRebind schedules
 * executeBindings, which reads the model's texts, unconfirmed flag and click handlers and pushes
 * them into the views. The dirty bits live in one long shared by these methods under the object's
 * monitor. Two click listeners made in the constructor both route into _internalCallbackOnClick,
 * which tells them apart by source id and forwards to whichever model is bound when the click
 * happens.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.EmailEntryViewModel;

public class ItemEmailEntryBindingImpl extends ItemEmailEntryBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but carry no binding expression, mapped to slots 6 to 8 of the
     * bindings array; slots 0 to 5 hold the root and the five bound views.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.status, 6);
        sViewsWithIds.put(R.id.information, 7);
        sViewsWithIds.put(R.id.confirm_email_button, 8);
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Click listener for the unconfirmed area, built with source id 2, handled by case 2.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public ItemEmailEntryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a nine-slot array, one slot per bound or
        // id-only view, which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemEmailEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing observable is registered, which is why
        // onFieldChange returns false; each slot is cast to the view type expected there, so a
        // layout that disagrees fails with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            );
        // mapBindings has already used these tags to find the bound views, so they are cleared and
        // the views are left untagged.
        this.action.setTag(null);
        this.emailInfoLayout.setTag(null);
        this.rootLayout.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        this.unconfirmedEmailLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        mCallback9 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones starting value of mDirtyFlags with just bit 0x2, so the first pass
        // fills every view even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: a pending 0x1 is dropped, which loses nothing because
                // executeBindings handles 0x1 and 0x2 alike here.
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
        if (1 == variableId) {
            setItemViewModel((EmailEntryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable EmailEntryViewModel ItemViewModel) {
        // notifyPropertyChanged(1) tells observers of this binding that the model changed, then
        // requestRebind schedules the pass that reads it.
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
        // Flags are copied and cleared in one synchronized step, so a model set while views are
        // being updated raises a fresh bit and another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelActionTitle = null;
        java.lang.String itemViewModelSubtitle = null;
        boolean itemViewModelOnEmailInfoItemClickIsNotNull = false;
        boolean itemViewModelOnConfirmEmailItemClickIsNotNull = false;
        boolean itemViewModelIsUnconfirmed = false;
        java.lang.String itemViewModelTitle = null;
        int itemViewModelIsUnconfirmedIntegerVISIBLEIntegerGONE = 0;
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.EmailEntryViewModel itemViewModel = mItemViewModel;
        java.lang.Object itemViewModelOnEmailInfoItemClick = null;

        // With a null model every value keeps its default: all texts become null, the unconfirmed
        // layout is GONE and both click areas are made unclickable.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemViewModel != null) {
                    // read itemViewModel.actionTitle
                    itemViewModelActionTitle = itemViewModel.getActionTitle();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.onEmailInfoItemClick
                    itemViewModelOnEmailInfoItemClick = itemViewModel.getOnEmailInfoItemClick();
                    // read itemViewModel.onConfirmEmailItemClick != null
                    itemViewModelOnConfirmEmailItemClickIsNotNull = (itemViewModel.getOnConfirmEmailItemClick()) != (null);
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.isUnconfirmed()
                    itemViewModelIsUnconfirmed = itemViewModel.isUnconfirmed();
                }

                // read itemViewModel.onEmailInfoItemClick != null
                itemViewModelOnEmailInfoItemClickIsNotNull = (itemViewModelOnEmailInfoItemClick) != (null);

                if((dirtyFlags & 0x3L) != 0) {
                    if(itemViewModelIsUnconfirmed) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
            // read itemViewModel.isUnconfirmed() ? View.VISIBLE : View.GONE
            itemViewModelIsUnconfirmedIntegerVISIBLEIntegerGONE = ((itemViewModelIsUnconfirmed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.action, itemViewModelActionTitle);
            // setOnClick installs mCallback8 and sets clickable to whether onEmailInfoItemClick is
            // non-null; a model returning null there leaves the listener attached but the view not
            // clickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.emailInfoLayout, mCallback8, itemViewModelOnEmailInfoItemClickIsNotNull);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            // isUnconfirmed true gives VISIBLE; false, or no model, gives GONE.
            this.unconfirmedEmailLayout.setVisibility(itemViewModelIsUnconfirmedIntegerVISIBLEIntegerGONE);
            // The confirm area is gated by its own onConfirmEmailItemClick check.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.unconfirmedEmailLayout, mCallback9, itemViewModelOnConfirmEmailItemClickIsNotNull);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemViewModel
        de.torralix.fleetbutler.viewmodels.profileitemviewmodels.EmailEntryViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelIsNotNull = false;

        // sourceId 1 is the email info area and 2 the unconfirmed area; any other id does nothing.
        // The model is read at click time, and with no model bound the click is ignored.
        switch(sourceId) {
            case 1: {
                // itemViewModel != null
                itemViewModelIsNotNull = (itemViewModel) != (null);
                if (itemViewModelIsNotNull) {


                    itemViewModel.onEmailInfoClick();
                }
                break;
            }
            case 2: {
                // itemViewModel != null
                itemViewModelIsNotNull = (itemViewModel) != (null);
                if (itemViewModelIsNotNull) {


                    itemViewModel.onConfirmClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
