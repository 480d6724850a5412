package fr.evtara.journal.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Section>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Using Dagger's generated code instead of Java reflection
 * <li>Exposing their injected members
 * </ul>
 * of {@code Section}.
 */
public final class Section$$InjectAdapter extends Binding<Section> implements MembersInjector<Section>, Provider<Section> {
  /**
   * Section adds no injected instance fields, so member injection is delegated wholly to
   * ContentImpl's binding.
   */
  private Binding<ContentImpl> supertype;

  public Section$$InjectAdapter() {
    super("fr.evtara.journal.model.Section", "members/fr.evtara.journal.model.Section", false, Section.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    // A members-only binding of the superclass. The static _persistenceManager is set by
    // Section$$StaticInjection instead.
    supertype = (Binding<ContentImpl>) linker.requestBinding("members/fr.evtara.journal.model.ContentImpl", Section.class, false, true);
  }

  /**
   * Returns the set of other {@code Binding}s required by this one.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects a new {@code Section}.
   */
  @Override
  public Section get() {
    // Uses the package-private no-argument constructor, the same one ORMLite uses.
    Section result = new Section();
    injectMembers(result);
    return result;
  }

  /**
   * Injects members on {@code members}.
   */
  @Override
  public void injectMembers(Section members) {
    supertype.injectMembers(members);
  }
}
