/*
 * Dependency-injection binding that constructs NetworkUtils from a signal factory, the
 * connectivity manager and the application. attach must run before get, because it fills the three
 * binding fields that get reads. getDependencies reports the same three so the graph can resolve
 * them first.
 */
package fr.evtara.journal.utils;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link fr.evtara.journal.utils.NetworkUtils}.
 */
public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<ConnectivityManager> connectivityManager;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("fr.evtara.journal.utils.NetworkUtils", "members/fr.evtara.journal.utils.NetworkUtils", true, NetworkUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names NetworkUtils as the requester, so a missing binding is reported against
    // that class.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", NetworkUtils.class);
    connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(connectivityManager);
    getBindings.add(app);
  }

  @Override
  public NetworkUtils get() {
    // Argument order must match the NetworkUtils constructor: signal factory, connectivity
    // manager, application.
    return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
  }
}
