/*
 * Dagger members injector that fills the injected fields of a DpsAbstractWebView. The linker first
 * calls attach, which looks up one binding per dependency by its fully qualified type name.
 * getDependencies then reports those bindings so the graph can link them. Finally injectMembers
 * copies each binding's current value into the matching field of the given view.
 */
package fr.evtara.journal.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;
import fr.evtara.journal.folioview.gesture.FolioViewGestureListener;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.web.WebViewUtils;

import java.util.Set;

/**
 * Acts only as a members injector: it never builds a DpsAbstractWebView itself and only fills
 * fields on an instance that already exists.
 */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewGestureDetector> _centralGestureDetector;
  private Binding<FolioViewGestureListener> _centralGestureListener;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<WebViewUtils> _webViewUtils;

  public DpsAbstractWebView$$InjectAdapter() {
    // The null provide key leaves this binding unable to supply instances, so it is reachable only
    // through its "members/" key. The false flag marks it as not a singleton.
    super(null, "members/fr.evtara.journal.webview.DpsAbstractWebView", false, DpsAbstractWebView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the field type's fully qualified name. Passing DpsAbstractWebView.class as the
    // requester lets the linker name the class that needed a binding it could not resolve.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", DpsAbstractWebView.class);
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("fr.evtara.journal.folioview.gesture.FolioViewGestureDetector", DpsAbstractWebView.class);
    _centralGestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("fr.evtara.journal.folioview.gesture.FolioViewGestureListener", DpsAbstractWebView.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", DpsAbstractWebView.class);
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("fr.evtara.journal.web.WebViewUtils", DpsAbstractWebView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings are reported as members-injection dependencies and none as get
    // dependencies, because nothing here is passed to a constructor.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_centralGestureDetector);
    injectMembersBindings.add(_centralGestureListener);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(DpsAbstractWebView object) {
    // Relies on attach having run first. Until then the binding fields are null and each get()
    // call here would throw.
    object._signalFactory = _signalFactory.get();
    object._centralGestureDetector = _centralGestureDetector.get();
    object._centralGestureListener = _centralGestureListener.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._webViewUtils = _webViewUtils.get();
  }
}
