/*
 * Looks up the one TextView of the layout_legal_docs_row layout and keeps it together with its
 * LinearLayout root. inflate creates the views and then calls bind, which finds the TextView and
 * throws if the lookup fails.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * View binding for layout_legal_docs_row, the legal documents link included in other layouts.
 */
public final class LayoutLegalDocsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView legalButton;

  private LayoutLegalDocsRowBinding(@NonNull LinearLayout rootView, @NonNull TextView legalButton) {
    this.rootView = rootView;
    this.legalButton = legalButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLegalDocsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLegalDocsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so the parent's layout params still apply and the
    // returned root is the row itself; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_legal_docs_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLegalDocsRowBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      id = R.id.legal_button;
      // findChildViewById searches the children of rootView, not rootView itself.
      TextView legalButton = ViewBindings.findChildViewById(rootView, id);
      if (legalButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new LayoutLegalDocsRowBinding((LinearLayout) rootView, legalButton);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
