/*
 * Dagger binding that only injects fields into an existing ReadingApiMediator and never constructs
 * one. attach asks the Linker for one binding per injected API field plus the JsApiMediator
 * members binding. getDependencies reports those same bindings to the graph, and injectMembers
 * copies each binding's value into the matching field. attach must run before injectMembers,
 * because the binding fields start out null.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code ReadingApiMediator}'s members.  Injected fields in Java class are
 * are stored in private member variables and constructed/injected with the
 * corresponding binding.
 */
public final class ReadingApiMediator$$InjectAdapter
    extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  /**
   * Members-only binding for the JsApiMediator superclass, so that fields the superclass declares
   * for injection are filled as well.
   */
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
	// A null provide key plus the "members/" key registers this as a members-injection binding;
	// false marks it as not a singleton, and the class is passed as the requirer.
	super(null, "members/fr.evtara.journal.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  @SuppressWarnings("unchecked")
@Override
  public void attach(Linker linker) {
        // Each key is the fully qualified name of the field's type; the cast is unchecked because
        // the Linker hands back an untyped Binding.
        _transactionApi = (Binding<TransactionApi>)linker.requestBinding("fr.evtara.journal.jsapi.TransactionApi", ReadingApiMediator.class);
        _dialogApi = (Binding<DialogApi>)linker.requestBinding("fr.evtara.journal.jsapi.DialogApi", ReadingApiMediator.class);
        _deviceApi = (Binding<DeviceApi>)linker.requestBinding("fr.evtara.journal.jsapi.DeviceApi", ReadingApiMediator.class);
        _configurationApi = (Binding<ConfigurationApi>)linker.requestBinding("fr.evtara.journal.jsapi.ConfigurationApi", ReadingApiMediator.class);
        _analyticsApi = (Binding<AnalyticsApi>)linker.requestBinding("fr.evtara.journal.jsapi.AnalyticsApi", ReadingApiMediator.class);
        _readingApi = (Binding<ReadingApi>)linker.requestBinding("fr.evtara.journal.jsapi.ReadingApi", ReadingApiMediator.class);
        _folioDataApi = (Binding<FolioDataApi>)linker.requestBinding("fr.evtara.journal.jsapi.FolioDataApi", ReadingApiMediator.class);
        // The superclass is requested under its members key with the extra flags false and true,
        // unlike the plain field requests above.
        supertype = (Binding<JsApiMediator>)linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionPoints, Set<Binding<?>> dependencies) {
        // All eight bindings go into dependencies and none into injectionPoints, since this
        // adapter has no constructor to feed.
        dependencies.add(_transactionApi);
        dependencies.add(_dialogApi);
        dependencies.add(_deviceApi);
        dependencies.add(_configurationApi);
        dependencies.add(_analyticsApi);
        dependencies.add(_readingApi);
        dependencies.add(_folioDataApi);
        dependencies.add(supertype);
  }

  @Override
  public void injectMembers(ReadingApiMediator object) {
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
