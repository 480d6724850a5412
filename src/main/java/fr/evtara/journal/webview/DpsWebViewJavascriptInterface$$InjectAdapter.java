/*
 * Fills the three @Inject fields of DpsWebViewJavascriptInterface. attach() resolves the
 * navigation, external-intent and thread bindings from the linker, and getDependencies() reports
 * them as members-injection dependencies. injectMembers() then copies one instance from each
 * binding into the object's package-visible fields. It provides no instances itself, since the
 * interface is built with a handler and an overlay id.
 */
package fr.evtara.journal.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

/**
 * A {@code Binder} of {@link fr.evtara.journal.webview.DpsWebViewJavascriptInterface}.
 * Injects fields annotated with {@code @Inject}.
 */
@SuppressWarnings("ALL")
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // The null provide key marks this as a members-only binding that never constructs objects.
    super(null, "members/fr.evtara.journal.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void attach(Linker linker) {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled; getBindings stays untouched because there is no
    // constructor binding.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    // attach() must have run before this, otherwise these binding fields are null.
    object._navigationController = _navigationController.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }

}
