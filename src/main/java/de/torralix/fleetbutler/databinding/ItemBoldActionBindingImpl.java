/*
 * Keeps a bold action row's views in step with a BoldActionRowViewModel. Setting the model ORs bit
 * 0x1 into mDirtyFlags and requests a rebind. executeBindings later takes and clears the flags
 * under the same lock, reads title, subtitle, icon resource and state, and sets texts and
 * visibilities. A click on the frame goes through mCallback2 to _internalCallbackOnClick, which
 * calls the model's onClick when a model is set.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel;

public class ItemBoldActionBindingImpl extends ItemBoldActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Puts the text_frame view in slot 6 of the bindings array by ID; the views in slots 0 to
        // 5 have their tags cleared in the constructor instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.text_frame, 6);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // 0x1: itemViewModel changed, 0x2: full rebind
    private long mDirtyFlags = -1L;

    public ItemBoldActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven is the size of the bindings array that mapBindings fills, one slot for each view
        // used here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemBoldActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root LinearLayout, stored as frame, and slot 1 is the CardView, stored as
        // imageFrame; the text views and the image come from slots 2 to 5.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            );
        this.actionImage.setTag(null);
        this.actionNoIcon.setTag(null);
        this.actionSubtitle.setTag(null);
        this.actionTitle.setTag(null);
        this.frame.setTag(null);
        this.imageFrame.setTag(null);
        // Stores this binding on the root view, so the binding can later be fetched back from that
        // view.
        setRootTag(root);
        // listeners
        mCallback2 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Schedules the first bind, which sets the texts and also attaches the click listener,
        // because bit 0x2 is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR; 0x2 alone passes both the 0x3 data test and the
                // 0x2 listener test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings clears the flags; nothing else resets them to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ID 1 is the only one this layout accepts; any other ID returns false and leaves
        // the model unchanged. A value of the wrong type throws a ClassCastException.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel ItemViewModel) {
        // The field is written before the flag is set, so a rebind that sees 0x1 also sees the new
        // model.
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 1 changed, then schedules a rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call passes a local field count of zero, so there is no observed field that
        // could report a change.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // Without a model the click is ignored.
        if (itemViewModelJavaLangObjectNull) {
            itemViewModel.onClick();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags under the lock; a model set while the bind is running
            // raises a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        BoldActionRowViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelSubtitle = null;
        java.lang.String itemViewModelTitle = null;
        int actionImageVisibility = View.VISIBLE;
        int actionNoIconVisibility = View.VISIBLE;
        int actionSubtitleVisibility = View.VISIBLE;
        int actionTitleVisibility = View.VISIBLE;
        int imageFrameVisibility = View.VISIBLE;

        // Bit 0x3 covers both a model change and a full rebind. With a null model every read stays
        // null, so the image frame, title and subtitle are GONE, the no-icon placeholder is
        // VISIBLE and the image is GONE.
        if ((dirtyFlags & 0x3L) != 0) {
            BoldActionRowViewModel.EnumBoldActionRowUIState itemViewModelState = null;
            java.lang.Integer itemViewModelIconDrawableResource = null;
            if (itemViewModel != null) {
                // read itemViewModel.state, subtitle, title and iconDrawableResource
                itemViewModelState = itemViewModel.getState();
                itemViewModelSubtitle = itemViewModel.getSubtitle();
                itemViewModelTitle = itemViewModel.getTitle();
                itemViewModelIconDrawableResource = itemViewModel.getIconDrawableResource();
            }
            boolean itemViewModelStateIcon = itemViewModelState == BoldActionRowViewModel.EnumBoldActionRowUIState.ICON;
            boolean itemViewModelSubtitleNotNull = itemViewModelSubtitle != null;
            boolean itemViewModelTitleNotNull = itemViewModelTitle != null;
            boolean itemViewModelIconMissing = itemViewModelIconDrawableResource == null;

            dirtyFlags |= itemViewModelStateIcon ? 0x200L : 0x100L;
            dirtyFlags |= itemViewModelSubtitleNotNull ? 0x8L : 0x4L;
            dirtyFlags |= itemViewModelTitleNotNull ? 0x80L : 0x40L;
            dirtyFlags |= itemViewModelIconMissing ? 0x820L : 0x410L;

            // Example: state ICON, title "A", subtitle null and no icon resource gives a visible
            // image frame and title, a GONE subtitle, a VISIBLE placeholder and a GONE image.
            imageFrameVisibility = itemViewModelStateIcon ? View.VISIBLE : View.GONE;
            actionSubtitleVisibility = itemViewModelSubtitleNotNull ? View.VISIBLE : View.GONE;
            actionTitleVisibility = itemViewModelTitleNotNull ? View.VISIBLE : View.GONE;
            // without an icon resource the placeholder is shown instead of the image
            actionNoIconVisibility = itemViewModelIconMissing ? View.VISIBLE : View.GONE;
            actionImageVisibility = itemViewModelIconMissing ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The values written here are only the ones computed above, so a null model clears
            // both texts instead of leaving stale ones behind.
            this.actionImage.setVisibility(actionImageVisibility);
            this.actionNoIcon.setVisibility(actionNoIconVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionSubtitle, itemViewModelSubtitle);
            this.actionSubtitle.setVisibility(actionSubtitleVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionTitle, itemViewModelTitle);
            this.actionTitle.setVisibility(actionTitleVisibility);
            this.imageFrame.setVisibility(imageFrameVisibility);
        }
        // The listener does not depend on the model, so it is attached only on a full rebind.
        if ((dirtyFlags & 0x2L) != 0) {
            this.frame.setOnClickListener(mCallback2);
        }
    }
}
