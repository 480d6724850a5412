/*
 * Dagger binding that supplies ContentLifecycleDelegateFactory by calling its no-argument
 * constructor. It registers the provider key, the members key, a flag and the class with Binding.
 */
package fr.evtara.journal.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {
  public ContentLifecycleDelegateFactory$$InjectAdapter() {
    super("fr.evtara.journal.content.delegates.ContentLifecycleDelegateFactory", "members/fr.evtara.journal.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  @Override
  public ContentLifecycleDelegateFactory get() {
    return new ContentLifecycleDelegateFactory();
  }

}
