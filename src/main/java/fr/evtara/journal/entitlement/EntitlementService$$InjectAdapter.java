/*
 * Supplies EntitlementService instances to a Dagger object graph and fills in their injected
 * fields. attach must run first: it asks the Linker for nine bindings by fully qualified class
 * name, and until then every binding field is null. getDependencies reports the three bindings fed
 * to the constructor separately from the six assigned to fields. get builds the service from the
 * first group and then hands it to injectMembers for the second.
 */
package fr.evtara.journal.entitlement;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.SharedPreferencesFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object that can be dependency-injected. A binding
 * can be linked to receive injections by a {@code Linker}.
 *
 */
public final class EntitlementService$$InjectAdapter extends Binding<EntitlementService> implements MembersInjector<EntitlementService>, Provider<EntitlementService> {
  /**
   * Null until attach runs; get and injectMembers call get() on them without a check.
   */
  private Binding<HttpUtils> httpUtilsBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<EntitlementXmlParser> xmlParserBinding;
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<BackgroundExecutor> backgroundExecutorBinding;
  private Binding<DirectEntitlementService> directEntitlementServiceBinding;
  private Binding<LoggingService> loggingServiceBinding;
  private Binding<SharedPreferencesFactory> sharedPrefsFactoryBinding;

  public EntitlementService$$InjectAdapter() {
    // The provider key and the members key are both the service's class name, the second with the
    // members/ prefix; the true flag makes the binding a singleton, in line with the @Singleton
    // annotation on the service.
    super("fr.evtara.journal.entitlement.EntitlementService", "members/fr.evtara.journal.entitlement.EntitlementService", true, EntitlementService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
      // EntitlementService.class is passed as the requiring object, so a binding the Linker cannot
      // resolve is reported against this service.
      signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", EntitlementService.class);
      backgroundExecutorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", EntitlementService.class);
      sharedPrefsFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding("fr.evtara.journal.utils.SharedPreferencesFactory", EntitlementService.class);
      httpUtilsBinding = (Binding<HttpUtils>) linker.requestBinding("fr.evtara.journal.utils.HttpUtils", EntitlementService.class);
      settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", EntitlementService.class);
      xmlParserBinding = (Binding<EntitlementXmlParser>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementXmlParser", EntitlementService.class);
      deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", EntitlementService.class);
      directEntitlementServiceBinding = (Binding<DirectEntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.DirectEntitlementService", EntitlementService.class);
      loggingServiceBinding = (Binding<LoggingService>) linker.requestBinding("fr.evtara.journal.logging.LoggingService", EntitlementService.class);
  }

  /**
   * Collects this binding's constructor and member dependencies into the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only these three go into getBindings because they are the constructor arguments used by
      // get; the other six are needed only by injectMembers.
      getBindings.add(signalFactoryBinding);
      getBindings.add(backgroundExecutorBinding);
      getBindings.add(sharedPrefsFactoryBinding);
      injectMembersBindings.add(httpUtilsBinding);
      injectMembersBindings.add(settingsServiceBinding);
      injectMembersBindings.add(xmlParserBinding);
      injectMembersBindings.add(deviceUtilsBinding);
      injectMembersBindings.add(directEntitlementServiceBinding);
      injectMembersBindings.add(loggingServiceBinding);
  }

  /**
   * Creates a new {@code EntitlementService} and injects its members.
   */
  @Override
  public EntitlementService get() {
    // Arguments must stay in the constructor's order: SignalFactory, BackgroundExecutor,
    // SharedPreferencesFactory. The constructor already queues a background read of stored
    // preferences that uses only these three, so it does not depend on the fields injected on the
    // next line.
    EntitlementService result = new EntitlementService(signalFactoryBinding.get(), backgroundExecutorBinding.get(), sharedPrefsFactoryBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields of {@code object}.
   */
  @Override
  public void injectMembers(EntitlementService object) {
    // Direct field writes work because the target fields are package-private and this class shares
    // their package; making them private or moving either class breaks this.
    object._httpUtils = httpUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
    object._xmlParser = xmlParserBinding.get();
    object._deviceUtils = deviceUtilsBinding.get();
    object._directEntitlementService = directEntitlementServiceBinding.get();
    object._loggingService = loggingServiceBinding.get();
  }
}
