package fr.evtara.journal.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link FolioViewUtils}. Note that this
 * class does not implement {@link dagger.MembersInjector}. All it does
 * is construct instances with the @Inject annotation. If this binding
 * isn't concrete, that is there is no @Inject annotation; this binding
 * is useless except as a placeholder.
 *
 **/
public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils>
    implements Provider<FolioViewUtils> {

  public FolioViewUtils$$InjectAdapter() {
    // These key strings must match the fully qualified class name, so a rename or move has to
    // change them too.
    super("fr.evtara.journal.folioview.controller.FolioViewUtils", "members/fr.evtara.journal.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
  }

  @Override
  public FolioViewUtils get() {
    // Only constructs the object. The static _deviceUtils is set separately by static injection.
    FolioViewUtils result = new FolioViewUtils();
    return result;
  }

}
