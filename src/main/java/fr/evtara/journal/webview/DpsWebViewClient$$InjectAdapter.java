/*
 * Lets the dependency graph build and populate DpsWebViewClient. attach() looks up the
 * NetworkUtils and NavigationController bindings, and getDependencies() reports them so the graph
 * can link them. get() constructs a client and then fills both fields through injectMembers().
 * attach() must run before get() or injectMembers(), since the binding fields stay null until
 * then.
 */
package fr.evtara.journal.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.utils.NetworkUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link fr.evtara.journal.webview.DpsWebViewClient}.
 * Injects fields annotated with {@code @Inject} the member injection is done
 * via the no argument constructor.
 */
@SuppressWarnings("ALL")
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // The false flag makes this binding non-singleton, so each get() returns a new client.
    super("fr.evtara.journal.webview.DpsWebViewClient", "members/fr.evtara.journal.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  @Override
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_networkUtils);
    dependencies.add(_navigationController);
  }

  @Override
  public DpsWebViewClient get() {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsWebViewClient object) {
    // Fields are assigned directly, which requires them to be visible within the package in
    // DpsWebViewClient.
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }

}
