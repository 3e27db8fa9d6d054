package de.torralix.fleetbutler.activities;

import dagger.MembersInjector;

import de.torralix.fleetbutler.damage.DamageHandlerHelper;

import javax.inject.Provider;

/**
 * Sets the injected fields on a ProblemReportActivity that already exists. The field must stay
 * non-private, or the direct assignment below stops compiling.
 */
public final class ProblemReportActivity_MembersInjector implements MembersInjector<ProblemReportActivity> {
  private final Provider<DamageHandlerHelper> damageHandlerHelperProvider;

  public ProblemReportActivity_MembersInjector(Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    this.damageHandlerHelperProvider = damageHandlerHelperProvider;
  }

  public static MembersInjector<ProblemReportActivity> create(Provider<DamageHandlerHelper> damageHandlerHelperProvider) {
    return new ProblemReportActivity_MembersInjector(damageHandlerHelperProvider);
  }

  @Override
  public void injectMembers(ProblemReportActivity instance) {
    // Each provider's get() runs on every injection; sharing is decided by its binding.
    injectDamageHandlerHelper(instance, damageHandlerHelperProvider.get());
  }

  public static void injectDamageHandlerHelper(ProblemReportActivity instance, DamageHandlerHelper damageHandlerHelper) {
    instance.damageHandlerHelper = damageHandlerHelper;
  }
}
