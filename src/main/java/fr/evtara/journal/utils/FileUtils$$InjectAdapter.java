package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link Binding} to create an instance of {@link FileUtils} using the injectable, no-arg
 * constructor.
 *
 * <p>This class is generated at compile-time by Dagger and should not be manually
 * instantiated.</p>
 *
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils>
    implements Provider<FileUtils>
{

  public FileUtils$$InjectAdapter()
  {
    // The keys are the class name and its members key, and true marks the binding as singleton.
    super("fr.evtara.journal.utils.FileUtils", "members/fr.evtara.journal.utils.FileUtils",
        true, FileUtils.class);
  }

  @Override
  public FileUtils get()
  {
    // There are no members to inject, so the instance is returned as constructed.
    return new FileUtils();
  }
}
