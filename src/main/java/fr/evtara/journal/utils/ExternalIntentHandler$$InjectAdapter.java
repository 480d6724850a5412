package fr.evtara.journal.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to create an instance of {@link ExternalIntentHandler} using the injectable,
 * no-arg constructor with support for Dagger members-injection.
 *
 * <p>This class is generated at compile-time by Dagger and should not be manually
 * instantiated.</p>
 *
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler>
    implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler>
{

  private Binding<TrackerService> _trackerService;

  public ExternalIntentHandler$$InjectAdapter()
  {
    // The arguments are the provide key, the members-injection key, a singleton flag matching
    // @Singleton, and the class requiring the binding.
    super("fr.evtara.journal.utils.ExternalIntentHandler",
        "members/fr.evtara.journal.utils.ExternalIntentHandler", true,
        ExternalIntentHandler.class);
  }

  @Override
  public void attach(Linker linker)
  {
    _trackerService = (Binding<TrackerService>) linker.requestBinding(
        "fr.evtara.journal.analytics.TrackerService", ExternalIntentHandler.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings)
  {
    // The field dependency goes to injectBindings. getBindings stays empty because the constructor
    // takes no arguments.
    injectBindings.add(_trackerService);
  }

  @Override
  public ExternalIntentHandler get()
  {
    // The constructor already injects from the application graph. injectMembers then sets
    // _trackerService again from this binding.
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExternalIntentHandler object)
  {
    object._trackerService = _trackerService.get();
  }
}
