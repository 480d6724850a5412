/*
 * Dependency-injection binding that builds MediaUtils through its no-argument constructor. Since
 * it requests no dependencies, get() works without an attach step.
 */
package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link fr.evtara.journal.utils.MediaUtils}.
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {

  public MediaUtils$$InjectAdapter() {
    super("fr.evtara.journal.utils.MediaUtils", "members/fr.evtara.journal.utils.MediaUtils", true, MediaUtils.class);
  }

  @Override
  public MediaUtils get() {
    return new MediaUtils();
  }
}
