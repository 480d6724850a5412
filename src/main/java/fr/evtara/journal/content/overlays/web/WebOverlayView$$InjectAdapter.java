/*
 * Lets Dagger's linker fill the injected fields of a WebOverlayView. attach resolves the needed
 * bindings, and getDependencies reports them to the graph. injectMembers then sets the factory
 * field and hands the inherited fields to the base class binding. attach must run before
 * injectMembers, or both bindings are still null.
 */
package fr.evtara.journal.content.overlays.web;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.delegates.ContentLifecycleDelegateFactory;
import fr.evtara.journal.webview.DpsAbstractWebView;

import java.util.Set;

public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView>
  implements MembersInjector<WebOverlayView>
{
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public WebOverlayView$$InjectAdapter()
  {
    // A null provide key means this binding only injects members into an existing instance and
    // never constructs one; false marks it as not a singleton.
    super(null, "members/fr.evtara.journal.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
  }
  @Override
  public void attach(Linker linker)
  {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("fr.evtara.journal.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);

    // Inject base class
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/fr.evtara.journal.webview.DpsAbstractWebView", WebOverlayView.class, false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }
  @Override
  public void injectMembers(WebOverlayView object)
  {
    // The view's own field is set first, then the base class binding fills the fields declared in
    // DpsAbstractWebView.
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();

    // Inject base class
    supertype.injectMembers(object);
  }
}
