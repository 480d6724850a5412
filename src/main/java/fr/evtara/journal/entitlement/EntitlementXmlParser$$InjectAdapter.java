/*
 * Builds and injects EntitlementXmlParser instances for Dagger's object graph. attach must run
 * before get, because it obtains the LoggingService binding and the BaseXmlParser members binding
 * from the Linker. The LoggingService binding supplies the constructor argument, and the members
 * binding fills the members inherited from BaseXmlParser. getDependencies reports both bindings so
 * the graph can check them. get constructs the parser and then runs member injection.
 */
package fr.evtara.journal.entitlement;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.utils.BaseXmlParser;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for fr.evtara.journal.entitlement.EntitlementXmlParser.
 */
public final class EntitlementXmlParser$$InjectAdapter extends Binding<EntitlementXmlParser> implements MembersInjector<EntitlementXmlParser>, Provider<EntitlementXmlParser> {
  private Binding<LoggingService> loggingService;
  private Binding<BaseXmlParser> supertype;

  public EntitlementXmlParser$$InjectAdapter() {
    // The third argument, true, marks the binding as a singleton, which matches the @Singleton
    // annotation on EntitlementXmlParser.
    super("fr.evtara.journal.entitlement.EntitlementXmlParser", "members/fr.evtara.journal.entitlement.EntitlementXmlParser", true, EntitlementXmlParser.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    loggingService = (Binding<LoggingService>) linker.requestBinding("fr.evtara.journal.logging.LoggingService", EntitlementXmlParser.class);
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/fr.evtara.journal.utils.BaseXmlParser", EntitlementXmlParser.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override public EntitlementXmlParser get() {
    EntitlementXmlParser result = new EntitlementXmlParser(loggingService.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(EntitlementXmlParser object) {
    supertype.injectMembers(object);
  }
}
