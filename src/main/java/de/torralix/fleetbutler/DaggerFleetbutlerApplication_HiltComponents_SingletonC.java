/*
 * Wires the app's object graph as a chain of nested component objects. Builder creates the one
 * SingletonCImpl, whose retainedComponentBuilder and serviceComponentBuilder start
 * per-activity-retained and per-service components; each ActivityRetainedCImpl hands out
 * ActivityCImpl, from which fragment, view and view-model components are built. Every child
 * receives its ancestors through its builder's constructor, so an activity or view model reaches
 * the application-wide providers through its singletonCImpl reference rather than through static
 * state. Each builder needs its required argument set before build(), or Preconditions rejects the
 * call. Activities and fragments get fresh ErrorsHandler or DamageHandlerHelper objects written
 * into their fields, while view models come from a class-keyed provider map that ActivityCImpl
 * pairs with a ViewModelCBuilder.
 */
package de.torralix.fleetbutler;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.AppSettingsActivity;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.BookingDetailsActivity_MembersInjector;
import de.torralix.fleetbutler.activities.BookingFilterSettingsActivity;
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity;
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity_MembersInjector;
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity;
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity;
import de.torralix.fleetbutler.activities.CreateBookingActivity;
import de.torralix.fleetbutler.activities.CreateBookingActivity_MembersInjector;
import de.torralix.fleetbutler.activities.DriverDashboardActivity;
import de.torralix.fleetbutler.activities.DriverDashboardActivity_MembersInjector;
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity;
import de.torralix.fleetbutler.activities.EndBookingActivity;
import de.torralix.fleetbutler.activities.EndBookingActivity_MembersInjector;
import de.torralix.fleetbutler.activities.FavoritesActivity;
import de.torralix.fleetbutler.activities.LegalDocsActivity;
import de.torralix.fleetbutler.activities.LegalDocsActivity_MembersInjector;
import de.torralix.fleetbutler.activities.MyMobilityPlansActivity;
import de.torralix.fleetbutler.activities.MyMobilityPlansPicker;
import de.torralix.fleetbutler.activities.MyOrganizationsActivity;
import de.torralix.fleetbutler.activities.OrganizationOffersActivity;
import de.torralix.fleetbutler.activities.PersonalDataActivity;
import de.torralix.fleetbutler.activities.PersonalDataActivity_MembersInjector;
import de.torralix.fleetbutler.activities.ProblemReportActivity;
import de.torralix.fleetbutler.activities.ProblemReportActivity_MembersInjector;
import de.torralix.fleetbutler.activities.ProfileActivity;
import de.torralix.fleetbutler.activities.ProfileActivity_MembersInjector;
import de.torralix.fleetbutler.activities.StartBookingStateActivity;
import de.torralix.fleetbutler.activities.StartBookingStateActivity_MembersInjector;
import de.torralix.fleetbutler.activities.TeamSpecificProfileActivity;
import de.torralix.fleetbutler.activities.TeamSpecificProfileActivity_MembersInjector;
import de.torralix.fleetbutler.activities.VerificationStepsActivity;
import de.torralix.fleetbutler.damage.DamageHandlerHelper;
import de.torralix.fleetbutler.damage.DamageManagementHandlerFactory;
import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;
import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.ErrorsHandler;
import de.torralix.fleetbutler.data.HelpersProvider;
import de.torralix.fleetbutler.data.ResourceProvider;
import de.torralix.fleetbutler.data.local.LocalData;
import de.torralix.fleetbutler.data.remote.RemoteData;
import de.torralix.fleetbutler.di.AppModule;
import de.torralix.fleetbutler.di.AppModule_ProvideAppSettingsDataPreferenceStoreFactory;
import de.torralix.fleetbutler.di.AppModule_ProvideCoroutineContextFactory;
import de.torralix.fleetbutler.di.AppModule_ProvideHelpersProviderFactory;
import de.torralix.fleetbutler.di.AppModule_ProvideLocalRepositoryFactory;
import de.torralix.fleetbutler.di.AppModule_ProvideRemoteRepositoryFactory;
import de.torralix.fleetbutler.di.AppModule_ProvideResourceProviderFactory;
import de.torralix.fleetbutler.di.ErrorsHandlerModule_ProvideErrorsHandlerFactory;
import de.torralix.fleetbutler.fragments.BookingFilterSettingsFragment;
import de.torralix.fleetbutler.fragments.FavoritesFragment;
import de.torralix.fleetbutler.fragments.FavoritesFragment_MembersInjector;
import de.torralix.fleetbutler.fragments.MyMobilityPlansFragment;
import de.torralix.fleetbutler.fragments.MyMobilityPlansFragment_MembersInjector;
import de.torralix.fleetbutler.viewmodels.AppSettingsViewModel;
import de.torralix.fleetbutler.viewmodels.AppSettingsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.AppSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.AppSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel;
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.BookingViewModel;
import de.torralix.fleetbutler.viewmodels.BookingViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.BookingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.BookingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel;
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel;
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.LegalDocsViewModel;
import de.torralix.fleetbutler.viewmodels.LegalDocsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.LegalDocsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.LegalDocsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel;
import de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel;
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel;
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.PersonalDataViewModel;
import de.torralix.fleetbutler.viewmodels.PersonalDataViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.PersonalDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.PersonalDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.ProfileViewModel;
import de.torralix.fleetbutler.viewmodels.ProfileViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel;
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel;
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.CoroutineContext;

/**
 * The component graph of FleetbutlerApplication_HiltComponents, written out in the layout that
 * dagger-compiler gives it in fast-init mode: one builder and one implementation class per
 * component, each child holding its ancestors, SwitchingProvider classes that create bindings by
 * id, DoubleCheck around every scoped binding, and view-model maps keyed by the class names in the
 * _LazyMapKey holders. SingletonC owns the @Singleton bindings of AppModule and
 * DamageManagementHandlerFactory; ActivityRetainedC owns its ActivityRetainedLifecycle; everything
 * else is unscoped and built on each request.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerFleetbutlerApplication_HiltComponents_SingletonC {
  // Private and not called anywhere, so the only way into the graph is the static builder() method
  // below.
  private DaggerFleetbutlerApplication_HiltComponents_SingletonC() {
  }

  // Each call returns an independent Builder, and each of its build() calls makes a new
  // SingletonCImpl with its own DoubleCheck caches, so singletons are single only within one built
  // graph.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the two root modules; one of them is required, the other optional, and both are kept
  // by reference in the SingletonCImpl it builds.
  public static final class Builder {
    /**
     * Required: it supplies the application Context that five of the seven singleton factories
     * receive (ids 1, 2, 3, 5 and 6 in SingletonCImpl's switch).
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * Optional; if it is still null when build() runs, a new AppModule is created instead.
     */
    private AppModule appModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException on a null argument, so a null module fails here at
     * once instead of surfacing later at build(); the builder itself is returned for chaining.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * A null argument throws here; skipping this call entirely is allowed and leads build() to
     * create its own AppModule.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * The application context module is required; AppModule has a no-argument constructor, so a
     * fresh one is made when none was given.
     */
    public FleetbutlerApplication_HiltComponents.SingletonC build() {
      // checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule when
      // the setter was never called, so no graph can exist without an application context.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The default is stored back into the field, so a second build() on the same Builder reuses
      // that same AppModule object.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      // The modules are only stored here; no module method runs until a singleton provider's get()
      // is first called.
      return new SingletonCImpl(applicationContextModule, appModule);
    }
  }

  // A new one is made by each SingletonCImpl.retainedComponentBuilder() call; it carries the root
  // reference into the retained component it builds.
  private static final class ActivityRetainedCBuilder implements FleetbutlerApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required input; build() throws IllegalStateException while it is null, and a null argument
     * to the setter throws NullPointerException.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each build() makes a separate ActivityRetainedCImpl, each with its own cached
      // ActivityRetainedLifecycle.
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Made by ActivityRetainedCImpl.activityComponentBuilder(); the Activity set here becomes the
  // context of every ErrorsHandler created in the resulting ActivityCImpl.
  private static final class ActivityCBuilder implements FleetbutlerApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Held by the builder only until build(), which hands it to ActivityCImpl where
     * errorsHandler() uses it.
     */
    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.ActivityC build() {
      // An activity component cannot be built without its Activity; the check throws
      // IllegalStateException naming Activity.class.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Carries the full ancestor chain so that FragmentCImpl can delegate error-handler creation and
  // its view-model factory to its ActivityCImpl.
  private static final class FragmentCBuilder implements FleetbutlerApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.FragmentC build() {
      // The fragment must be given, though FragmentCImpl uses only the ancestor references it is
      // built with.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Reached only through FragmentCImpl.viewWithFragmentComponentBuilder(), which is why the
  // fragment component is part of its chain.
  private static final class ViewWithFragmentCBuilder implements FleetbutlerApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.ViewWithFragmentC build() {
      // Throws IllegalStateException naming View.class if view(...) was not called first.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Like ViewWithFragmentCBuilder but one level shallower: it comes from ActivityCImpl, so the
  // view component it builds has no fragment ancestor.
  private static final class ViewCBuilder implements FleetbutlerApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Started by ActivityCImpl, either through getViewModelComponentBuilder() or inside
  // getHiltInternalFactoryFactory(); its ViewModelCImpl hangs from the retained component, not
  // from the activity.
  private static final class ViewModelCBuilder implements FleetbutlerApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Rejects null at once; the builder is returned so the lifecycle can be set in the same chain.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.ViewModelC build() {
      // Both inputs are checked in this order, so when neither was set the error names
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The handle and lifecycle go only to ViewModelCImpl.initialize; none of the view-model
      // constructors in that class's switch takes them as arguments.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Built from SingletonCImpl directly, so a service component has no activity or retained
  // ancestors.
  private static final class ServiceCBuilder implements FleetbutlerApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public FleetbutlerApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException naming Service.class when service(...) was not called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Has no bindings or injectors of its own; the view it is built for is not kept.
   */
  private static final class ViewWithFragmentCImpl extends FleetbutlerApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Fragments share their activity's view-model factory and get ErrorsHandler from ActivityC.
   */
  private static final class FragmentCImpl extends FleetbutlerApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self-reference passed to ViewWithFragmentCBuilder, so each view component built under this
     * fragment gets this exact FragmentCImpl as its parent.
     */
    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Delegates instead of building a factory of its own, so a fragment's view models are created
     * from the same fourteen keys and through the same retained parent as its host activity's; a
     * new factory object is still made on each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Does nothing: this graph fills no fields of BookingFilterSettingsFragment.
     */
    @Override
    public void injectBookingFilterSettingsFragment(BookingFilterSettingsFragment arg0) {
    }

    /**
     * Forwards to the private helper; the instance that helper returns is discarded.
     */
    @Override
    public void injectFavoritesFragment(FavoritesFragment arg0) {
      injectFavoritesFragment2(arg0);
    }

    @Override
    public void injectMyMobilityPlansFragment(MyMobilityPlansFragment arg0) {
      injectMyMobilityPlansFragment2(arg0);
    }

    /**
     * activityCImpl.errorsHandler() builds a new ErrorsHandler around the host Activity on each
     * call, so the fragment's handler is a separate object from the activity's own, although both
     * use that same Activity as context.
     */
    private FavoritesFragment injectFavoritesFragment2(FavoritesFragment instance) {
      FavoritesFragment_MembersInjector.injectErrorsHandler(instance, activityCImpl.errorsHandler());
      return instance;
    }

    /**
     * Same pattern as the favorites fragment: the handler is tied to the host activity, not to the
     * fragment.
     */
    private MyMobilityPlansFragment injectMyMobilityPlansFragment2(MyMobilityPlansFragment instance2) {
      MyMobilityPlansFragment_MembersInjector.injectErrorsHandler(instance2, activityCImpl.errorsHandler());
      return instance2;
    }
  }

  /**
   * Has no bindings or injectors of its own; the view it is built for is not kept.
   */
  private static final class ViewCImpl extends FleetbutlerApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * One per activity. ErrorsHandler gets this activity as its context and DamageHandlerHelper wraps
   * the singleton handler factory; both are built anew for each field they fill.
   */
  private static final class ActivityCImpl extends FleetbutlerApplication_HiltComponents.ActivityC {
    /**
     * Kept only to feed errorsHandler(); it is the Activity passed to ActivityCBuilder and stays
     * referenced as long as this component lives.
     */
    private final Activity activity;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference handed to FragmentCBuilder and ViewCBuilder so their components can call back
     * into this activity component.
     */
    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activity = activityParam;
    }

    /**
     * Builds a new map on every call, from the class-name keys held by the KeyModule _LazyMapKey
     * holders to the Boolean that each KeyModule.provide() returns. The size hint 14 equals the
     * number of put calls; adding a view model means adding a put here and one in ViewModelCImpl's
     * provider map, with the hint raised to match.
     */
    Map keySetMapOfClassOfObjectAndBooleanBuilder() {
      return MapBuilder.<String, Boolean>newMapBuilder(14)
          .put(AppSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppSettingsViewModel_HiltModules.KeyModule.provide())
          .put(BookingFilterSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BookingFilterSettingsViewModel_HiltModules.KeyModule.provide())
          .put(BookingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BookingViewModel_HiltModules.KeyModule.provide())
          .put(DriverLicenseVerificationInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DriverLicenseVerificationInfoViewModel_HiltModules.KeyModule.provide())
          .put(FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FavoritesViewModel_HiltModules.KeyModule.provide())
          .put(LegalDocsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LegalDocsViewModel_HiltModules.KeyModule.provide())
          .put(MyMobilityPlansViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyMobilityPlansViewModel_HiltModules.KeyModule.provide())
          .put(MyOrganizationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyOrganizationsViewModel_HiltModules.KeyModule.provide())
          .put(OrganizationOffersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OrganizationOffersViewModel_HiltModules.KeyModule.provide())
          .put(PersonalDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PersonalDataViewModel_HiltModules.KeyModule.provide())
          .put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide())
          .put(StartBookingStateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StartBookingStateViewModel_HiltModules.KeyModule.provide())
          .put(TeamSpecificProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TeamSpecificProfileViewModel_HiltModules.KeyModule.provide())
          .put(VerificationStepsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VerificationStepsViewModel_HiltModules.KeyModule.provide())
          .build();
    }

    /**
     * Not cached: each call goes through the module's static provider with this Activity, so every
     * injected field gets its own ErrorsHandler; BookingDetailsActivity and any fragment it hosts
     * each receive separate instances.
     */
    ErrorsHandler errorsHandler() {
      return ErrorsHandlerModule_ProvideErrorsHandlerFactory.provideErrorsHandler(activity);
    }

    /**
     * A new helper on each call, but the factory inside it comes from SingletonCImpl's DoubleCheck
     * provider, so every helper built anywhere in this graph wraps the same
     * DamageManagementHandlerFactory.
     */
    DamageHandlerHelper damageHandlerHelper() {
      return new DamageHandlerHelper(singletonCImpl.damageManagementHandlerFactoryProvider.get());
    }

    /**
     * LazyClassKeyMap answers a lookup by a Class through that class's name in the String-keyed
     * map, so the view-model classes themselves are not loaded to build it; a class with no entry
     * gives null.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfObjectAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call returns a fresh builder, and each build() on it yields a separate ViewModelCImpl
      // under this activity's retained parent.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Rebuilt on every call: a new key map from getViewModelKeys() and a new ViewModelCBuilder
      // are handed to the library factory, so no view-model state is cached in this component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Empty injectors such as this one fill no fields; only activities routed to a private helper
     * ending in 2 receive an ErrorsHandler, a DamageHandlerHelper, or both.
     */
    @Override
    public void injectAccountActivity(AccountActivity arg0) {
    }

    @Override
    public void injectAppSettingsActivity(AppSettingsActivity arg0) {
    }

    /**
     * Forwards to the helper that sets this activity's two fields; the returned instance is
     * ignored.
     */
    @Override
    public void injectBookingDetailsActivity(BookingDetailsActivity arg0) {
      injectBookingDetailsActivity2(arg0);
    }

    @Override
    public void injectBookingFilterSettingsActivity(BookingFilterSettingsActivity arg0) {
    }

    @Override
    public void injectBookingStartedStepsActivity(BookingStartedStepsActivity arg0) {
      injectBookingStartedStepsActivity2(arg0);
    }

    @Override
    public void injectChooseTimeRangeModalActivity(ChooseTimeRangeModalActivity arg0) {
    }

    @Override
    public void injectConfirmPurchaseActivity(ConfirmPurchaseActivity arg0) {
    }

    @Override
    public void injectCreateBookingActivity(CreateBookingActivity arg0) {
      injectCreateBookingActivity2(arg0);
    }

    @Override
    public void injectDriverDashboardActivity(DriverDashboardActivity arg0) {
      injectDriverDashboardActivity2(arg0);
    }

    @Override
    public void injectDriverLicenseVerificationInfoActivity(DriverLicenseVerificationInfoActivity arg0) {
    }

    @Override
    public void injectEndBookingActivity(EndBookingActivity arg0) {
      injectEndBookingActivity2(arg0);
    }

    @Override
    public void injectFavoritesActivity(FavoritesActivity arg0) {
    }

    @Override
    public void injectLegalDocsActivity(LegalDocsActivity arg0) {
      injectLegalDocsActivity2(arg0);
    }

    @Override
    public void injectMyMobilityPlansActivity(MyMobilityPlansActivity arg0) {
    }

    @Override
    public void injectMyMobilityPlansPicker(MyMobilityPlansPicker arg0) {
    }

    @Override
    public void injectMyOrganizationsActivity(MyOrganizationsActivity arg0) {
    }

    @Override
    public void injectOrganizationOffersActivity(OrganizationOffersActivity arg0) {
    }

    @Override
    public void injectPersonalDataActivity(PersonalDataActivity arg0) {
      injectPersonalDataActivity2(arg0);
    }

    @Override
    public void injectProblemReportActivity(ProblemReportActivity arg0) {
      injectProblemReportActivity2(arg0);
    }

    @Override
    public void injectProfileActivity(ProfileActivity arg0) {
      injectProfileActivity2(arg0);
    }

    @Override
    public void injectStartBookingStateActivity(StartBookingStateActivity arg0) {
      injectStartBookingStateActivity2(arg0);
    }

    @Override
    public void injectTeamSpecificProfileActivity(TeamSpecificProfileActivity arg0) {
      injectTeamSpecificProfileActivity2(arg0);
    }

    @Override
    public void injectVerificationStepsActivity(VerificationStepsActivity arg0) {
    }

    /**
     * The only activity in this component that receives both dependencies; the errors handler is
     * set first, then the damage helper, each from a fresh call.
     */
    private BookingDetailsActivity injectBookingDetailsActivity2(BookingDetailsActivity instance) {
      BookingDetailsActivity_MembersInjector.injectErrorsHandler(instance, errorsHandler());
      BookingDetailsActivity_MembersInjector.injectDamageHandlerHelper(instance, damageHandlerHelper());
      return instance;
    }

    /**
     * Receives only the damage helper; like the other damage-helper injections below, the helper
     * object is new but wraps the shared singleton factory.
     */
    private BookingStartedStepsActivity injectBookingStartedStepsActivity2(BookingStartedStepsActivity instance2) {
      BookingStartedStepsActivity_MembersInjector.injectDamageHandlerHelper(instance2, damageHandlerHelper());
      return instance2;
    }

    private CreateBookingActivity injectCreateBookingActivity2(CreateBookingActivity instance3) {
      CreateBookingActivity_MembersInjector.injectDamageHandlerHelper(instance3, damageHandlerHelper());
      return instance3;
    }

    private DriverDashboardActivity injectDriverDashboardActivity2(DriverDashboardActivity instance4) {
      DriverDashboardActivity_MembersInjector.injectDamageHandlerHelper(instance4, damageHandlerHelper());
      return instance4;
    }

    private EndBookingActivity injectEndBookingActivity2(EndBookingActivity instance5) {
      EndBookingActivity_MembersInjector.injectDamageHandlerHelper(instance5, damageHandlerHelper());
      return instance5;
    }

    /**
     * Receives only an ErrorsHandler, built with this component's Activity as context.
     */
    private LegalDocsActivity injectLegalDocsActivity2(LegalDocsActivity instance6) {
      LegalDocsActivity_MembersInjector.injectErrorsHandler(instance6, errorsHandler());
      return instance6;
    }

    private PersonalDataActivity injectPersonalDataActivity2(PersonalDataActivity instance7) {
      PersonalDataActivity_MembersInjector.injectErrorsHandler(instance7, errorsHandler());
      return instance7;
    }

    private ProblemReportActivity injectProblemReportActivity2(ProblemReportActivity instance8) {
      // Same single damage-helper injection as the booking activities above.
      ProblemReportActivity_MembersInjector.injectDamageHandlerHelper(instance8, damageHandlerHelper());
      return instance8;
    }

    private ProfileActivity injectProfileActivity2(ProfileActivity instance9) {
      ProfileActivity_MembersInjector.injectErrorsHandler(instance9, errorsHandler());
      return instance9;
    }

    private StartBookingStateActivity injectStartBookingStateActivity2(StartBookingStateActivity instance10) {
      StartBookingStateActivity_MembersInjector.injectDamageHandlerHelper(instance10, damageHandlerHelper());
      return instance10;
    }

    /**
     * Receives only an ErrorsHandler; the profile and personal-data activities above are filled
     * the same way.
     */
    private TeamSpecificProfileActivity injectTeamSpecificProfileActivity2(TeamSpecificProfileActivity instance11) {
      TeamSpecificProfileActivity_MembersInjector.injectErrorsHandler(instance11, errorsHandler());
      return instance11;
    }
  }

  /**
   * One per view-model creation. DataRepository is unscoped, so each view model gets its own
   * repository over the singleton RemoteData, LocalData and IO context.
   */
  private static final class ViewModelCImpl extends FleetbutlerApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Set once by initialize() during construction and copied into the map by the map builder;
     * these are plain SwitchingProviders without DoubleCheck, so each get() builds a new view
     * model.
     */
    Provider<AppSettingsViewModel> appSettingsViewModelProvider;

    Provider<BookingFilterSettingsViewModel> bookingFilterSettingsViewModelProvider;

    Provider<BookingViewModel> bookingViewModelProvider;

    Provider<DriverLicenseVerificationInfoViewModel> driverLicenseVerificationInfoViewModelProvider;

    Provider<FavoritesViewModel> favoritesViewModelProvider;

    Provider<LegalDocsViewModel> legalDocsViewModelProvider;

    Provider<MyMobilityPlansViewModel> myMobilityPlansViewModelProvider;

    Provider<MyOrganizationsViewModel> myOrganizationsViewModelProvider;

    Provider<OrganizationOffersViewModel> organizationOffersViewModelProvider;

    Provider<PersonalDataViewModel> personalDataViewModelProvider;

    Provider<ProfileViewModel> profileViewModelProvider;

    Provider<StartBookingStateViewModel> startBookingStateViewModelProvider;

    Provider<TeamSpecificProfileViewModel> teamSpecificProfileViewModelProvider;

    Provider<VerificationStepsViewModel> verificationStepsViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      // initialize runs inside the constructor, so all provider fields are set before any caller
      // can build the view-model map from them.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * The three singletons are fetched in the order remote, local, coroutine context; the first
     * get() on each forces that singleton's creation through its DoubleCheck, and later calls
     * return the cached objects.
     */
    DataRepository dataRepository() {
      return new DataRepository(singletonCImpl.provideRemoteRepositoryProvider.get(), singletonCImpl.provideLocalRepositoryProvider.get(), singletonCImpl.provideCoroutineContextProvider.get());
    }

    /**
     * Keys are the same fourteen class names as ActivityCImpl's key map but taken from the
     * BindsModule holders; the raw Provider casts let each typed provider be stored as a Provider
     * of ViewModel.
     */
    Map hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder() {
      return MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(14)
          .put(AppSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (appSettingsViewModelProvider)))
          .put(BookingFilterSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (bookingFilterSettingsViewModelProvider)))
          .put(BookingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (bookingViewModelProvider)))
          .put(DriverLicenseVerificationInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (driverLicenseVerificationInfoViewModelProvider)))
          .put(FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (favoritesViewModelProvider)))
          .put(LegalDocsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (legalDocsViewModelProvider)))
          .put(MyMobilityPlansViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (myMobilityPlansViewModelProvider)))
          .put(MyOrganizationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (myOrganizationsViewModelProvider)))
          .put(OrganizationOffersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (organizationOffersViewModelProvider)))
          .put(PersonalDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (personalDataViewModelProvider)))
          .put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (profileViewModelProvider)))
          .put(StartBookingStateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (startBookingStateViewModelProvider)))
          .put(TeamSpecificProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (teamSpecificProfileViewModelProvider)))
          .put(VerificationStepsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (verificationStepsViewModelProvider)))
          .build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Each id selects the matching case in SwitchingProvider.get(); id 2, for example, yields a
      // BookingViewModel. The ids here and the cases in the switch must stay in step, or get()
      // throws AssertionError.
      this.appSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.bookingFilterSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.bookingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.driverLicenseVerificationInfoViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.favoritesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.legalDocsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.myMobilityPlansViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.myOrganizationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.organizationOffersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.personalDataViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.startBookingStateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.teamSpecificProfileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.verificationStepsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // A new LazyClassKeyMap per call; a request for BookingViewModel.class finds the entry whose
      // key equals that class's getName() and returns the id-2 provider.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty on every call, so a lookup for an assisted factory finds nothing in this graph.
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * One class serves all fourteen view models: an int id stands in for a dedicated provider
     * class per binding, and get() dispatches on it.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Dependencies are fetched at get() time, so a singleton used by a view model is created
        // no earlier than the first request that needs it.
        switch (id) {
          case 0: // de.torralix.fleetbutler.viewmodels.AppSettingsViewModel
          // The preference store comes from SingletonCImpl's DoubleCheck provider, so every
          // AppSettingsViewModel gets the same store instance.
          return (T) new AppSettingsViewModel(singletonCImpl.provideAppSettingsDataPreferenceStoreProvider.get());

          case 1: // de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel
          // Cases 1 and 7 use no-argument constructors, so these two view models take nothing from
          // the graph.
          return (T) new BookingFilterSettingsViewModel();

          case 2: // de.torralix.fleetbutler.viewmodels.BookingViewModel
          // Calls dataRepository() anew, so a second BookingViewModel would get a second
          // repository, while its ResourceProvider is the one singleton instance.
          return (T) new BookingViewModel(viewModelCImpl.dataRepository(), singletonCImpl.provideResourceProvider.get());

          case 3: // de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel
          return (T) new DriverLicenseVerificationInfoViewModel(viewModelCImpl.dataRepository());

          case 4: // de.torralix.fleetbutler.viewmodels.FavoritesViewModel
          return (T) new FavoritesViewModel(viewModelCImpl.dataRepository());

          case 5: // de.torralix.fleetbutler.viewmodels.LegalDocsViewModel
          return (T) new LegalDocsViewModel(viewModelCImpl.dataRepository(), singletonCImpl.provideResourceProvider.get());

          case 6: // de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel
          return (T) new MyMobilityPlansViewModel(viewModelCImpl.dataRepository());

          case 7: // de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel
          return (T) new MyOrganizationsViewModel();

          case 8: // de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel
          return (T) new OrganizationOffersViewModel(viewModelCImpl.dataRepository());

          case 9: // de.torralix.fleetbutler.viewmodels.PersonalDataViewModel
          // Three arguments: a fresh repository plus the shared ResourceProvider and
          // HelpersProvider; ProfileViewModel (case 10) and TeamSpecificProfileViewModel (case 12)
          // take the same three.
          return (T) new PersonalDataViewModel(viewModelCImpl.dataRepository(), singletonCImpl.provideResourceProvider.get(), singletonCImpl.provideHelpersProvider.get());

          case 10: // de.torralix.fleetbutler.viewmodels.ProfileViewModel
          return (T) new ProfileViewModel(viewModelCImpl.dataRepository(), singletonCImpl.provideResourceProvider.get(), singletonCImpl.provideHelpersProvider.get());

          case 11: // de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel
          return (T) new StartBookingStateViewModel(viewModelCImpl.dataRepository());

          case 12: // de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel
          return (T) new TeamSpecificProfileViewModel(viewModelCImpl.dataRepository(), singletonCImpl.provideResourceProvider.get(), singletonCImpl.provideHelpersProvider.get());

          case 13: // de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel
          return (T) new VerificationStepsViewModel(viewModelCImpl.dataRepository());

          // Reached only if a provider was built with an id outside 0 to 13; the id becomes the
          // error's message.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Lives as long as the activity's retained view-model store, across configuration changes.
   */
  private static final class ActivityRetainedCImpl extends FleetbutlerApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Scoped to this retained component: the first getActivityRetainedLifecycle() creates the
     * lifecycle, and every later call returns that same object.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Unlike the view-model providers, this one is wrapped in DoubleCheck, so the binding is
      // cached for the lifetime of this component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call yields a new builder, and each activity component built from it shares this
      // retained parent and its cached lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Holds a single case, id 0, using the same id-dispatch form as the other components'
     * providers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Calls the library module's static factory with no arguments; the DoubleCheck set up in
          // initialize() keeps the result.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Services see only the application-wide bindings; none is injected yet.
   */
  private static final class ServiceCImpl extends FleetbutlerApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    /**
     * Only the root is stored; the Service argument is not kept by this component.
     */
    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  // Root of the graph and the only holder of the two modules; its seven provider fields are read
  // directly by descendants through their singletonCImpl reference.
  private static final class SingletonCImpl extends FleetbutlerApplication_HiltComponents.SingletonC {
    /**
     * Assigned before initialize(); the providers created there read these fields only later, when
     * get() first runs.
     */
    private final AppModule appModule;

    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Package-private so nested components can call get() on it directly; after initialize() each
     * of these fields holds a DoubleCheck wrapper, never a bare SwitchingProvider.
     */
    Provider<DamageManagementHandlerFactory> damageManagementHandlerFactoryProvider;

    Provider<AppSettingsDataPreferenceStore> provideAppSettingsDataPreferenceStoreProvider;

    Provider<RemoteData> provideRemoteRepositoryProvider;

    Provider<LocalData> provideLocalRepositoryProvider;

    Provider<CoroutineContext> provideCoroutineContextProvider;

    Provider<ResourceProvider> provideResourceProvider;

    Provider<HelpersProvider> provideHelpersProvider;

    SingletonCImpl(ApplicationContextModule applicationContextModuleParam,
        AppModule appModuleParam) {
      this.appModule = appModuleParam;
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam, appModuleParam);
    }

    /**
     * Each singleton is wrapped in DoubleCheck, so its module method runs at most once, on first use.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
        final AppModule appModuleParam) {
      // The ids 0 to 6 must match the cases in SwitchingProvider.get(); id 0, for example, yields
      // a DamageManagementHandlerFactory that every damageHandlerHelper() call then reuses.
      this.damageManagementHandlerFactoryProvider = DoubleCheck.provider(new SwitchingProvider<DamageManagementHandlerFactory>(singletonCImpl, 0));
      this.provideAppSettingsDataPreferenceStoreProvider = DoubleCheck.provider(new SwitchingProvider<AppSettingsDataPreferenceStore>(singletonCImpl, 1));
      this.provideRemoteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RemoteData>(singletonCImpl, 2));
      this.provideLocalRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LocalData>(singletonCImpl, 3));
      this.provideCoroutineContextProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineContext>(singletonCImpl, 4));
      this.provideResourceProvider = DoubleCheck.provider(new SwitchingProvider<ResourceProvider>(singletonCImpl, 5));
      this.provideHelpersProvider = DoubleCheck.provider(new SwitchingProvider<HelpersProvider>(singletonCImpl, 6));
    }

    /**
     * This graph injects nothing into the application object.
     */
    @Override
    public void injectFleetbutlerApplication(FleetbutlerApplication arg0) {
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call yields a new builder; every retained component built from it shares this
      // singleton instance and its providers.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set on every call, so nothing is contributed to this multibinding.
      return Collections.<Boolean>emptySet();
    }

    /**
     * Singleton-level id dispatcher; it holds only the root reference because the bindings it
     * builds need nothing but the two modules.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // de.torralix.fleetbutler.damage.DamageManagementHandlerFactory
          // Created with its no-argument constructor rather than through AppModule, so this
          // binding receives no application context.
          return (T) new DamageManagementHandlerFactory();

          case 1: // de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore
          // Cases 1, 2, 3, 5 and 6 each obtain the application context through
          // ApplicationContextModule's static factory when they run; since DoubleCheck lets each
          // case run once per graph, the context is fetched once per singleton.
          return (T) AppModule_ProvideAppSettingsDataPreferenceStoreFactory.provideAppSettingsDataPreferenceStore(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // de.torralix.fleetbutler.data.remote.RemoteData
          return (T) AppModule_ProvideRemoteRepositoryFactory.provideRemoteRepository(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // de.torralix.fleetbutler.data.local.LocalData
          return (T) AppModule_ProvideLocalRepositoryFactory.provideLocalRepository(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // kotlin.coroutines.CoroutineContext
          // The only AppModule binding made without the context; this one CoroutineContext object
          // is passed into every DataRepository.
          return (T) AppModule_ProvideCoroutineContextFactory.provideCoroutineContext(singletonCImpl.appModule);

          case 5: // de.torralix.fleetbutler.data.ResourceProvider
          return (T) AppModule_ProvideResourceProviderFactory.provideResourceProvider(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // de.torralix.fleetbutler.data.HelpersProvider
          return (T) AppModule_ProvideHelpersProviderFactory.provideHelpersProvider(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only with an id outside 0 to 6.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
