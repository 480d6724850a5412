/*
 * Supplies DirectEntitlementParser instances to the Dagger 1 object graph. attach asks the linker
 * for the members binding of BaseXmlParser, getDependencies reports it as a members dependency,
 * and get builds a parser with the no-argument constructor and then injects the superclass members
 * through that binding. attach must run before get or injectMembers, because supertype is null
 * until then.
 */
package fr.evtara.journal.entitlement;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.BaseXmlParser;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The first two keys name the provided type and its members binding, and true marks the
    // binding as a singleton.
    super("fr.evtara.journal.entitlement.DirectEntitlementParser", "members/fr.evtara.journal.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override
  public void attach(Linker linker) {
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/fr.evtara.journal.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}
