/*
 * Declares the typed holder for the newsletter consent list item. It inflates or binds layout
 * item_newsletter_consent through the data binding library and exposes the description and status
 * text views, the icon image view, the switch and the NewsletterConsentViewModel that drives them.
 * Every inflate and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with that single layout id, so the library picks the concrete subclass that fills the view
 * fields. Callers hand over the model through setItemViewModel and read it back through
 * getItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.NewsletterConsentViewModel;

public abstract class ItemNewsletterConsentBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final SwitchCompat simpleSwitch;

  @NonNull
  public final TextView status;

  /**
   * Last model passed to setItemViewModel. It stays null until a model is set, and
   * getItemViewModel returns this reference unchanged.
   */
  @Bindable
  protected NewsletterConsentViewModel mItemViewModel;

  protected ItemNewsletterConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView description, ImageView icon, SwitchCompat simpleSwitch, TextView status) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.icon = icon;
    this.simpleSwitch = simpleSwitch;
    this.status = status;
  }

  public abstract void setItemViewModel(@Nullable NewsletterConsentViewModel itemViewModel);

  @Nullable
  public NewsletterConsentViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemNewsletterConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the library's default binding component, so this form behaves exactly like the
    // four-argument overload called with that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNewsletterConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemNewsletterConsentBinding>inflateInternal(inflater, R.layout.item_newsletter_consent, root, attachToRoot, component);
  }

  @NonNull
  public static ItemNewsletterConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNewsletterConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the root comes back detached and the caller
    // decides where to add it.
    return ViewDataBinding.<ItemNewsletterConsentBinding>inflateInternal(inflater, R.layout.item_newsletter_consent, null, false, component);
  }

  @NonNull
  public static ItemNewsletterConsentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNewsletterConsentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of item_newsletter_consent. The layout id tells
    // the library which binding to build for it.
    return (ItemNewsletterConsentBinding)bind(component, view, R.layout.item_newsletter_consent);
  }
}
