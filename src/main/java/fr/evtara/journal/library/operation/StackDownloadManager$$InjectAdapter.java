/*
 * Dagger binding that builds a StackDownloadManager and fills its injected fields. attach must run
 * first: it looks up the seven bindings the other methods read. getDependencies then tells the
 * graph which binding feeds the constructor and which feed fields. get runs the constructor with
 * the resolved Context and then calls injectMembers on the new instance.
 */
package fr.evtara.journal.library.operation;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.library.FolioOpenController;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.utils.NotificationHelper;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@code StackDownloadManager} through its
 * annotated constructor and injects its annotated fields.
 */
public final class StackDownloadManager$$InjectAdapter extends Binding<StackDownloadManager>
    implements MembersInjector<StackDownloadManager>, Provider<StackDownloadManager> {
  /**
   * These stay null until attach has run, so get and injectMembers depend on the linker having
   * attached this binding first.
   */
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioOpenController> folioOpenControllerBinding;
  private Binding<NotificationHelper> notificationHelperBinding;
  private Binding<FolioPreviewProvider> folioPreviewProviderBinding;
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<Context> contextBinding;

  /**
   * The first key is the class name, used when the type itself is requested; the second, prefixed
   * with "members/", is used when only field injection is requested for an existing instance.
   */
  public StackDownloadManager$$InjectAdapter() {
    super("fr.evtara.journal.library.operation.StackDownloadManager", "members/fr.evtara.journal.library.operation.StackDownloadManager", false, fr.evtara.journal.library.operation.StackDownloadManager.class);
  }

  /**
   * Requests the bindings this class depends on from the linker.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Context is the one dependency passed to the constructor; the other six are assigned to
    // fields afterwards.
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", StackDownloadManager.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", StackDownloadManager.class);
    folioOpenControllerBinding = (Binding<FolioOpenController>) linker.requestBinding("fr.evtara.journal.library.FolioOpenController", StackDownloadManager.class);
    notificationHelperBinding = (Binding<NotificationHelper>) linker.requestBinding("fr.evtara.journal.utils.NotificationHelper", StackDownloadManager.class);
    folioPreviewProviderBinding = (Binding<FolioPreviewProvider>) linker.requestBinding("fr.evtara.journal.library.preview.FolioPreviewProvider", StackDownloadManager.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory", StackDownloadManager.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", StackDownloadManager.class);
  }

  /**
   * Reports the constructor and field dependencies of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context goes into getBindings because get needs it to construct; the rest go into
    // injectMembersBindings because only injectMembers reads them.
    getBindings.add(contextBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(folioOpenControllerBinding);
    injectMembersBindings.add(notificationHelperBinding);
    injectMembersBindings.add(folioPreviewProviderBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * The constructor runs before any field is assigned, so field values are not yet available
   * inside the constructor through this path.
   */
  @Override
  public StackDownloadManager get() {
    StackDownloadManager result = new StackDownloadManager(contextBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Assigns the package-private fields directly, which is why they cannot be private; each value
   * is whatever the matching binding's get returns.
   */
  @Override
  public void injectMembers(StackDownloadManager object) {
    object._executor = executorBinding.get();
    object._folioOpenController = folioOpenControllerBinding.get();
    object._notificationHelper = notificationHelperBinding.get();
    object._folioPreviewProvider = folioPreviewProviderBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }

}
