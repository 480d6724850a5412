/*
 * Builds TransactionApi instances for a Dagger 1 object graph and fills in their injected fields.
 * attach looks up the binding for each dependency by its string key, and getDependencies reports
 * those bindings to the graph. get builds an instance with the no-argument constructor and passes
 * it to injectMembers. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.library.operation.OperationManager;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi> implements MembersInjector<TransactionApi>, Provider<TransactionApi> {
  private Binding<OperationFactory> _libraryOperationFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationManager> _operationManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<JsApiService> supertype;

  public TransactionApi$$InjectAdapter() {
    // The first key provides instances and the second injects the fields of an existing instance.
    // true marks the binding as a singleton, which matches the class's @Singleton annotation.
    super("fr.evtara.journal.jsapi.TransactionApi", "members/fr.evtara.journal.jsapi.TransactionApi", true, TransactionApi.class);
  }

  @Override
  public void attach(Linker linker) {
    _libraryOperationFactory = (Binding<OperationFactory>) linker.requestBinding("fr.evtara.journal.library.operation.OperationFactory", TransactionApi.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", TransactionApi.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", TransactionApi.class);
    _operationManager = (Binding<OperationManager>) linker.requestBinding("fr.evtara.journal.library.operation.OperationManager", TransactionApi.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", TransactionApi.class);
    // The members/ key asks for the binding that injects JsApiService's own fields, not for one
    // that constructs a JsApiService.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", TransactionApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into getBindings. The constructor takes
    // no arguments, and all six bindings are used only by injectMembers.
    injectMembersBindings.add(_libraryOperationFactory);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransactionApi get() {
    TransactionApi result = new TransactionApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionApi object) {
    object._libraryOperationFactory = _libraryOperationFactory.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._operationManager = _operationManager.get();
    object._executor = _executor.get();
    // The superclass fields are injected after this class's five fields have been assigned.
    supertype.injectMembers(object);
  }
}
