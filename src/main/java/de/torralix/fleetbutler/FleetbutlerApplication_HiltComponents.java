/*
 * Declares the Dagger component tree that Hilt uses for the app: a singleton root and nested
 * subcomponents for retained activity state, activities, fragments, views, view models and
 * services. Each builder module at the end binds a subcomponent's Builder to Hilt's matching
 * builder interface. That binding is how a parent component hands out builders for its children.
 * Each component also lists the injector and entry-point interfaces it fulfils, and an activity or
 * fragment gets its members injected through the component whose list names its injector. Adding
 * an injected class or a module means adding it to the right list here.
 */
package de.torralix.fleetbutler;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import de.torralix.fleetbutler.activities.AccountActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.AppSettingsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.BookingDetailsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.BookingFilterSettingsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.CreateBookingActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.DriverDashboardActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.EndBookingActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.FavoritesActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.LegalDocsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.MyMobilityPlansActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.MyMobilityPlansPicker_GeneratedInjector;
import de.torralix.fleetbutler.activities.MyOrganizationsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.OrganizationOffersActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.PersonalDataActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.ProblemReportActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.ProfileActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.StartBookingStateActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.TeamSpecificProfileActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.VerificationStepsActivity_GeneratedInjector;
import de.torralix.fleetbutler.damage.DamageManagementModule;
import de.torralix.fleetbutler.di.AppModule;
import de.torralix.fleetbutler.di.ErrorsHandlerModule;
import de.torralix.fleetbutler.fragments.BookingFilterSettingsFragment_GeneratedInjector;
import de.torralix.fleetbutler.fragments.FavoritesFragment_GeneratedInjector;
import de.torralix.fleetbutler.fragments.MyMobilityPlansFragment_GeneratedInjector;
import de.torralix.fleetbutler.viewmodels.AppSettingsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.BookingViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.LegalDocsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.PersonalDataViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.ProfileViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel_HiltModules;

import javax.inject.Singleton;

/**
 * Holder for the nested components and modules only; it keeps no state.
 */
public final class FleetbutlerApplication_HiltComponents {
  /**
   * Private, so no instance can be made; every member is a static nested type.
   */
  private FleetbutlerApplication_HiltComponents() {
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          DamageManagementModule.class,
          AppModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FleetbutlerApplication_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint {
  }

  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          AppSettingsViewModel_HiltModules.KeyModule.class,
          BookingFilterSettingsViewModel_HiltModules.KeyModule.class,
          BookingViewModel_HiltModules.KeyModule.class,
          DriverLicenseVerificationInfoViewModel_HiltModules.KeyModule.class,
          FavoritesViewModel_HiltModules.KeyModule.class,
          LegalDocsViewModel_HiltModules.KeyModule.class,
          MyMobilityPlansViewModel_HiltModules.KeyModule.class,
          MyOrganizationsViewModel_HiltModules.KeyModule.class,
          OrganizationOffersViewModel_HiltModules.KeyModule.class,
          PersonalDataViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          StartBookingStateViewModel_HiltModules.KeyModule.class,
          TeamSpecificProfileViewModel_HiltModules.KeyModule.class,
          VerificationStepsViewModel_HiltModules.KeyModule.class,
          ViewModelCBuilderModule.class,
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      ActivityRetainedComponent,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule, and reached
    // through the builder entry point that SingletonC implements.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-activity child of ActivityRetainedC, built via ActivityCBuilderModule. It installs
   * ErrorsHandlerModule, so those bindings can depend on the activity, and it parents FragmentC
   * and ViewC. Each listed activity injector is the route by which that activity's fields are
   * filled from this component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          ErrorsHandlerModule.class
      }
  )
  public abstract static class ActivityC implements HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      GeneratedComponent,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      AccountActivity_GeneratedInjector,
      AppSettingsActivity_GeneratedInjector,
      BookingDetailsActivity_GeneratedInjector,
      BookingFilterSettingsActivity_GeneratedInjector,
      BookingStartedStepsActivity_GeneratedInjector,
      ChooseTimeRangeModalActivity_GeneratedInjector,
      ConfirmPurchaseActivity_GeneratedInjector,
      CreateBookingActivity_GeneratedInjector,
      DriverDashboardActivity_GeneratedInjector,
      DriverLicenseVerificationInfoActivity_GeneratedInjector,
      EndBookingActivity_GeneratedInjector,
      FavoritesActivity_GeneratedInjector,
      LegalDocsActivity_GeneratedInjector,
      MyMobilityPlansActivity_GeneratedInjector,
      MyMobilityPlansPicker_GeneratedInjector,
      MyOrganizationsActivity_GeneratedInjector,
      OrganizationOffersActivity_GeneratedInjector,
      PersonalDataActivity_GeneratedInjector,
      ProblemReportActivity_GeneratedInjector,
      ProfileActivity_GeneratedInjector,
      StartBookingStateActivity_GeneratedInjector,
      TeamSpecificProfileActivity_GeneratedInjector,
      VerificationStepsActivity_GeneratedInjector {
    // Exposed to Hilt as ActivityComponentBuilder by ActivityCBuilderModule; the activity
    // component manager gets it from ActivityRetainedC through ActivityComponentBuilderEntryPoint.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Per-fragment child of ActivityC, so fragment bindings can reach activity-level and wider
   * bindings. Three fragments have injectors here, and its single module makes it the parent of
   * ViewWithFragmentC.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent,
      BookingFilterSettingsFragment_GeneratedInjector,
      FavoritesFragment_GeneratedInjector,
      MyMobilityPlansFragment_GeneratedInjector {
    // Reached through FragmentComponentBuilderEntryPoint, which ActivityC implements, and bound by
    // FragmentCBuilderModule.
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Component for views tied to an activity alone, child of ActivityC. It installs no modules, so
   * it sees only bindings from its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Handed out through ViewComponentBuilderEntryPoint on ActivityC and bound by
     * ViewCBuilderModule.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * One per view model, child of ActivityRetainedC via ViewModelCBuilderModule and so a sibling of
   * ActivityC. Each BindsModule supplies its view model under that view model's key.
   * HiltViewModelFactory reads them through ViewModelFactoriesEntryPoint, and the fourteen entries
   * here match the KeyModule list in ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          AppSettingsViewModel_HiltModules.BindsModule.class,
          BookingFilterSettingsViewModel_HiltModules.BindsModule.class,
          BookingViewModel_HiltModules.BindsModule.class,
          DriverLicenseVerificationInfoViewModel_HiltModules.BindsModule.class,
          FavoritesViewModel_HiltModules.BindsModule.class,
          LegalDocsViewModel_HiltModules.BindsModule.class,
          MyMobilityPlansViewModel_HiltModules.BindsModule.class,
          MyOrganizationsViewModel_HiltModules.BindsModule.class,
          OrganizationOffersViewModel_HiltModules.BindsModule.class,
          PersonalDataViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          StartBookingStateViewModel_HiltModules.BindsModule.class,
          TeamSpecificProfileViewModel_HiltModules.BindsModule.class,
          VerificationStepsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  public abstract static class ViewModelC implements HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      ViewModelComponent,
      GeneratedComponent {
    // Bound to ViewModelComponentBuilder by ViewModelCBuilderModule, so the view model factory can
    // build a new component for each view model it creates.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Service component, child of SingletonC through ServiceCBuilderModule. It has no modules or
   * injectors of its own, so services resolve only singleton bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements GeneratedComponent,
      ServiceComponent {
    /**
     * Obtained by the service component manager through ServiceComponentBuilderEntryPoint, which
     * SingletonC implements.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Component for views that also need fragment bindings, child of FragmentC; like ViewC it
   * installs no modules of its own.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements GeneratedComponent,
      ViewWithFragmentComponent {
    /**
     * Supplied through ViewWithFragmentComponentBuilderEntryPoint on FragmentC.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Naming the subcomponent in the module attaches it to whichever component installs this module,
   * here FragmentC.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, which makes FragmentC a child of the activity component.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, which makes ViewC a child of the activity component.
   */
  @dagger.Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so ViewModelC hangs off the retained component and not off
   * ActivityC.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which makes ActivityC its child.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, so retained components can use application singletons.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, so ServiceC hangs off the root and not off any activity.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule {
    /**
     * Same aliasing as the other builder bindings: a request for ServiceComponentBuilder yields
     * ServiceC.Builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
