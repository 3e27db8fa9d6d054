/*
 * Implements Dagger's MembersInjector for DriverDashboardActivity. It holds a Provider of
 * DamageHandlerHelper and, on each injectMembers call, takes an instance from it and writes it
 * into the activity's damageHandlerHelper field. The static injectDamageHandlerHelper performs the
 * same assignment for callers that already hold a helper, and create builds an injector from a
 * provider.
 */
package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DriverDashboardActivity_MembersInjector implements MembersInjector<DriverDashboardActivity> {
  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public DriverDashboardActivity_MembersInjector(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<DriverDashboardActivity> create(
      Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new DriverDashboardActivity_MembersInjector(damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(DriverDashboardActivity instance) {
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  public static void injectDamageHandlerHelper(DriverDashboardActivity instance,
      DamageHandlerHelper damageHandlerHelper) {
    // Assigns the field directly, which requires damageHandlerHelper to be visible from this
    // package.
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
