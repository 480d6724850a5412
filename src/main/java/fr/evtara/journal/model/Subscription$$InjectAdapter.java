package fr.evtara.journal.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.signal.SignalFactory;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Subscription>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Using Dagger's generated code instead of Java reflection
 * <li>Exposing their injected members
 * </ul>
 * of {@code Subscription}.
 */
public final class Subscription$$InjectAdapter extends Binding<Subscription> implements MembersInjector<Subscription>, Provider<Subscription> {
  /**
   * Bindings for the two injected instance fields. The static _persistenceManager is set by
   * Subscription$$StaticInjection.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<LibraryModel> _libraryModel;

  public Subscription$$InjectAdapter() {
    super("fr.evtara.journal.model.Subscription", "members/fr.evtara.journal.model.Subscription", false, Subscription.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", Subscription.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", Subscription.class);
  }

  /**
   * Returns the set of other {@code Binding}s required by this one.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_libraryModel);
  }

  /**
   * Injects a new {@code Subscription}.
   */
  @Override
  public Subscription get() {
    // Uses the no-argument constructor, so the instance starts flagged as persisted. get() does
    // not call postConstruct(), so _changedSignal and _hashKey stay null until it runs.
    Subscription result = new Subscription();
    injectMembers(result);
    return result;
  }

  /**
   * Injects members on {@code members}.
   */
  @Override
  public void injectMembers(Subscription members) {
    // _signalFactory must be set before postConstruct(), which uses it to create the change
    // signal.
    members._signalFactory = _signalFactory.get();
    members._libraryModel = _libraryModel.get();
  }
}
