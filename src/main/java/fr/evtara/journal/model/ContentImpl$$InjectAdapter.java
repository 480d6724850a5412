/*
 * Dagger members-injection binding for ContentImpl: attach asks the linker for five bindings by
 * class name, getDependencies reports them so the graph can link them, and injectMembers copies
 * each resolved instance into the matching package-visible field of a ContentImpl. attach must run
 * before injectMembers, since every binding field stays null until then. No get() is offered, so
 * this adapter only fills fields of instances built elsewhere.
 */
package fr.evtara.journal.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

public final class ContentImpl$$InjectAdapter extends Binding<ContentImpl> implements MembersInjector<ContentImpl> {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FileUtils> _fileUtils;
  private Binding<StorageUtils> _storageUtils;

  public ContentImpl$$InjectAdapter() {
    // The null provide key with the members/ key registers this for field injection only; false
    // marks it as not a singleton.
    super(null, "members/fr.evtara.journal.model.ContentImpl", false, ContentImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", ContentImpl.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", ContentImpl.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", ContentImpl.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", ContentImpl.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("fr.evtara.journal.utils.StorageUtils", ContentImpl.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go in the members-injection set because they are injected fields rather than
    // constructor arguments.
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_storageUtils);
  }

  @Override
  public void injectMembers(ContentImpl object) {
    object._persistenceManager = _persistenceManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._fileUtils = _fileUtils.get();
    object._storageUtils = _storageUtils.get();
  }
}
