/*
 * Provides the DirectEntitlementService singleton to the Dagger 1 graph through constructor
 * injection. attach resolves bindings for the five constructor arguments, getDependencies lists
 * them as get-time dependencies so the graph can link and check them, and get calls each binding's
 * get and passes the results to the constructor. No MembersInjector is implemented because the
 * service gets everything through its constructor.
 */
package fr.evtara.journal.entitlement;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.HttpUtils;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements Provider<DirectEntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    super("fr.evtara.journal.entitlement.DirectEntitlementService", "members/fr.evtara.journal.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("fr.evtara.journal.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", DirectEntitlementService.class);
    // The parser binding is a singleton, so the service shares the one parser instance the graph
    // holds.
    xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("fr.evtara.journal.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only get-time bindings are added; the members set stays empty since no fields are injected.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  @Override
  public DirectEntitlementService get() {
    // The arguments follow the constructor's parameter order exactly, and each dependency is
    // resolved at the moment the service is built.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }

}
