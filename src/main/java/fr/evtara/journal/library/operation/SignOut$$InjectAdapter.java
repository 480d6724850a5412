package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.NetworkUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects and members-injects the dependencies of a {@link SignOut} by constructing an instance
 * and injecting the fields described below.
 * 
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut>
    implements MembersInjector<SignOut>, Provider<SignOut> {

  /**
   * Dependency needed to inject the {@link SignOut#_authenticationProvider} field.
   */
  private Binding<AuthenticationProvider> _authenticationProvider;

  /**
   * Dependency needed to inject the {@link SignOut#_entitlementService} field.
   */
  private Binding<EntitlementService> _entitlementService;

  /**
   * Dependency needed to inject the {@link SignOut#_libraryModel} field.
   */
  private Binding<LibraryModel> _libraryModel;

  /**
   * Dependency needed to inject the {@link SignOut#_networkUtils} field.
   */
  private Binding<NetworkUtils> _networkUtils;

  /**
   * Dependency needed to inject the {@link SignOut#_persistenceManager} field.
   */
  private Binding<PersistenceManager> _persistenceManager;

  /**
   * Dependency needed to inject the {@link SignOut#_settingsService} field.
   */
  private Binding<SettingsService> _settingsService;

  /**
   * Dependency needed to inject the fields of the parent class {@link Operation}, which is the
   * immediate parent of this class.
   */
  private Binding<Operation> supertype;

  /**
   * The arguments are the provide key, the members key, false so that each get() builds a new
   * instance, and SignOut as the class requiring it.
   */
  public SignOut$$InjectAdapter() {
    super("fr.evtara.journal.library.operation.SignOut", "members/fr.evtara.journal.library.operation.SignOut", false, SignOut.class);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified class name. SignOut is passed as the class that needs the
    // binding.
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", SignOut.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", SignOut.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", SignOut.class);
    // The "members/" key asks for Operation's field injector rather than a provider. Operation's
    // inherited fields are filled through it.
    supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", SignOut.class, false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set because the no-argument constructor needs no
    // bindings.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SignOut get() {
    // The protected constructor is reachable here because the adapter is in the same package.
    SignOut result = new SignOut();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(SignOut object) {
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    // The parent Operation's fields are injected after SignOut's own fields. postConstruct is not
    // called here.
    supertype.injectMembers(object);
  }

}
