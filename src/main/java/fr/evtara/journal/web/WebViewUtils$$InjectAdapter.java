/*
 * Lets the dependency graph provide WebViewUtils under its class key as a singleton binding. Each
 * get() only calls the no-argument constructor, because there are no members to inject.
 */
package fr.evtara.journal.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link WebViewUtils}.
 */
@SuppressWarnings("ALL")
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("fr.evtara.journal.web.WebViewUtils", "members/fr.evtara.journal.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    WebViewUtils result = new WebViewUtils();
    return result;
  }

}
