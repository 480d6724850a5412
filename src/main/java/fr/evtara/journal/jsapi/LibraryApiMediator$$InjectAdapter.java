/*
 * Dagger binding that fills LibraryApiMediator's injected fields. attach resolves, by key string,
 * a binding for each of eight service APIs plus the members-only binding of JsApiMediator.
 * getDependencies reports all nine as members-injection dependencies, and injectMembers assigns
 * the eight fields and then lets the JsApiMediator binding fill the inherited fields. No Provider
 * is implemented, so instances come only from calling the constructor, which takes a WebView.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code members/fr.evtara.journal.jsapi.LibraryApiMediator}.
 * <p>
 * Note: This class was created automatically by Dagger. It should not be modified by hand.
 */
public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
  /**
   * Each field holds a linked binding and stays null until attach runs; get() on it supplies the
   * instance to inject.
   */
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<SettingsApi> _settingsApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<JsApiMediator> supertype;

  public LibraryApiMediator$$InjectAdapter() {
    // A null provide key means this binding offers members injection only, never construction.
    super(null, "members/fr.evtara.journal.jsapi.LibraryApiMediator", false, fr.evtara.journal.jsapi.LibraryApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>)linker.requestBinding("fr.evtara.journal.jsapi.AuthenticationApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _libraryApi = (Binding<LibraryApi>)linker.requestBinding("fr.evtara.journal.jsapi.LibraryApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _transactionApi = (Binding<TransactionApi>)linker.requestBinding("fr.evtara.journal.jsapi.TransactionApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _dialogApi = (Binding<DialogApi>)linker.requestBinding("fr.evtara.journal.jsapi.DialogApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _deviceApi = (Binding<DeviceApi>)linker.requestBinding("fr.evtara.journal.jsapi.DeviceApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _settingsApi = (Binding<SettingsApi>)linker.requestBinding("fr.evtara.journal.jsapi.SettingsApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>)linker.requestBinding("fr.evtara.journal.jsapi.ConfigurationApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>)linker.requestBinding("fr.evtara.journal.jsapi.AnalyticsApi", fr.evtara.journal.jsapi.LibraryApiMediator.class);
    // The superclass's members key targets only its injected fields, such as _threadUtils.
    supertype = (Binding<JsApiMediator>)linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiMediator", fr.evtara.journal.jsapi.LibraryApiMediator.class, false, true);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go in the members-injection set, not the get set, because they feed field injection
    // rather than a constructor.
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_settingsApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * not those included by inheritance.
   */
  @Override
  public void injectMembers(LibraryApiMediator object) {
    // Runs inside the inject(this) call in the JsApiMediator constructor, so these fields are set
    // before the LibraryApiMediator constructor body reads them.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._settingsApi = _settingsApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    // Delegating last fills the inherited fields. Without this call _threadUtils stays null and
    // sending to the bridge cannot run.
    supertype.injectMembers(object);
  }

}
