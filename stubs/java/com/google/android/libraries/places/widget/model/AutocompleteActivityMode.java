// Stand-in for the Places SDK's autocomplete mode
// (com.google.android.libraries.places.widget.model.AutocompleteActivityMode): the Places versions
// the Maven registry serves lack Places.initialize(Context, String), so the Places part the app uses
// counts as not served. Only the constant the app uses is written here.
package com.google.android.libraries.places.widget.model;

/** How the autocomplete screen is shown. */
public enum AutocompleteActivityMode {
    OVERLAY
}
