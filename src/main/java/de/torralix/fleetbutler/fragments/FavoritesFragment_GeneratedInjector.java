package de.torralix.fleetbutler.fragments;

/**
 * Injector interface with one method, which fills the injected members of the given FavoritesFragment. The
 * fragment component implements it; Hilt_FavoritesFragment calls it once from inject().
 */
public interface FavoritesFragment_GeneratedInjector {
  void injectFavoritesFragment(FavoritesFragment favoritesFragment);
}
