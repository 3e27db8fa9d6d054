/*
 * Base binding for the more-info action row: it holds the row's frame, icon, title, description
 * and disclosure icon views together with the bound ListMoreInfoActionViewModel, and offers static
 * inflate and bind entry points. Each entry point ends in ViewDataBinding.inflateInternal or bind
 * for layout item_list_more_info_action. Subclasses implement setItemViewModel, while
 * getItemViewModel returns the stored model, which is null until one is set.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel;

public abstract class ItemListMoreInfoActionBinding extends ViewDataBinding {
    @NonNull
    public final TextView description;
    @NonNull
    public final ImageView disclosureIcon;
    @NonNull
    public final ConstraintLayout frame;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @Bindable
    protected ListMoreInfoActionViewModel mItemViewModel;

    protected ItemListMoreInfoActionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView description, ImageView disclosureIcon, ConstraintLayout frame, ImageView icon
        , TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.description = description;
        this.disclosureIcon = disclosureIcon;
        this.frame = frame;
        this.icon = icon;
        this.title = title;
    }
    public abstract void setItemViewModel(@Nullable ListMoreInfoActionViewModel ItemViewModel);
    @Nullable
    public ListMoreInfoActionViewModel getItemViewModel() {
        return mItemViewModel;
    }

    @NonNull
    public static ItemListMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the component registered through DataBindingUtil as default, which is null when
        // none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemListMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot,
                                                        @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_list_more_info_action, root, attachToRoot, component);
    }

    @NonNull
    public static ItemListMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the row is inflated with a null root and not attached, so layout params
        // from a parent are not applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemListMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_list_more_info_action, null, false, component);
    }

    @NonNull
    public static ItemListMoreInfoActionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemListMoreInfoActionBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view was inflated from item_list_more_info_action; the layout id is
        // passed along for that reason.
        return (ItemListMoreInfoActionBinding)bind(component, view, R.layout.item_list_more_info_action);
    }
}
