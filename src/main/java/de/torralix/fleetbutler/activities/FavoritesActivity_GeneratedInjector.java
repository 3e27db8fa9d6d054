package de.torralix.fleetbutler.activities;

/**
 * Injector interface with one method, which fills the injected members of the given FavoritesActivity. The
 * activity component implements it; Hilt_FavoritesActivity calls it once from inject().
 */
public interface FavoritesActivity_GeneratedInjector {
  void injectFavoritesActivity(FavoritesActivity favoritesActivity);
}
