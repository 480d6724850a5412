package fr.evtara.journal.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.net.HttpUrlConnectionFactory;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to create an instance of {@link HttpUtils} using the injectable, no-arg
 * constructor with support for Dagger members-injection.
 *
 * <p>This class is generated at compile-time by Dagger and should not be manually
 * instantiated.</p>
 *
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils>
    implements MembersInjector<HttpUtils>, Provider<HttpUtils>
{

  private Binding<HttpUrlConnectionFactory> _httpFactory;

  public HttpUtils$$InjectAdapter()
  {
    super("fr.evtara.journal.utils.HttpUtils", "members/fr.evtara.journal.utils.HttpUtils",
        true, HttpUtils.class);
  }

  @Override
  public void attach(Linker linker)
  {
    // The binding is requested by the fully qualified class name. The second argument names the
    // class that needs it.
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding(
        "fr.evtara.journal.net.HttpUrlConnectionFactory", HttpUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings)
  {
    // Only a field dependency exists, so getBindings stays empty.
    injectBindings.add(_httpFactory);
  }

  @Override
  public HttpUtils get()
  {
    // Members are injected after construction, so _httpFactory is null while the constructor runs.
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HttpUtils object)
  {
    object._httpFactory = _httpFactory.get();
  }
}
