package de.torralix.fleetbutler;

/**
 * Ids of the bindable variables of the app's layouts. The binding classes pass these numbers as
 * literals, and DataBinderMapperImpl.InnerBrLookup maps them back to the names, so all three must
 * stay in step.
 */
public class BR {
  public static final int _all = 0;

  public static final int itemViewModel = 1;

  public static final int viewModel = 2;
}
