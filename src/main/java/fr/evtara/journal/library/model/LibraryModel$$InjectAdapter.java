/*
 * Supplies the LibraryModel singleton to Dagger. attach looks up each dependency by its key, and
 * get calls the two-argument constructor with the SignalFactory and AuthenticationProvider.
 * injectMembers then fills the seven remaining fields. getDependencies lists the constructor
 * arguments under getBindings and the fields under injectMembersBindings. attach must run before
 * get or injectMembers, since every binding field is null until then.
 */
package fr.evtara.journal.library.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.AssetUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing the type.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel>
    implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  /**
   * Requested under the same key as signalFactoryBinding; this one feeds the constructor and the
   * other feeds the _signalFactory field, so both resolve through the same SignalFactory binding.
   */
  private Binding<SignalFactory> factoryBinding;

  public LibraryModel$$InjectAdapter() {
    // The arguments are the provide key, the members key, true for a singleton binding, and the
    // class as its requirer.
    super("fr.evtara.journal.library.model.LibraryModel", "members/fr.evtara.journal.library.model.LibraryModel", true, LibraryModel.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("fr.evtara.journal.utils.AssetUtils", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("fr.evtara.journal.model.FolioFactory", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("fr.evtara.journal.library.operation.OperationFactory", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", LibraryModel.class);
      factoryBinding = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", LibraryModel.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // These two are needed before an instance can exist, because get passes them to the
      // constructor.
      getBindings.add(factoryBinding);
      getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(settingsServiceBinding);
    injectMembersBindings.add(signalFactoryBinding);
  }

  @Override public LibraryModel get() {
    // The argument order matches LibraryModel(SignalFactory, AuthenticationProvider).
    LibraryModel result = new LibraryModel(factoryBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(LibraryModel object) {
    // These fields are assigned only after the constructor returns, so the constructor can rely on
    // nothing but its two parameters.
    object._assetUtils = assetUtilsBinding.get();
    object._executor = executorBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._persistenceManager = persistenceManagerBinding.get();
    object._settingsService = settingsServiceBinding.get();
    object._signalFactory = signalFactoryBinding.get();
  }
}
