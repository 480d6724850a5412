/*
 * Dagger binding that builds the singleton StorageUtils. attach() looks up one binding per
 * dependency by its key string. get() passes four of them to the constructor, and injectMembers()
 * then fills the remaining three fields. The linker must call attach() before get() or
 * injectMembers(), because until then every binding field is null. getDependencies() reports the
 * same seven bindings, split by whether they feed the constructor or field injection, so the graph
 * can be checked for cycles.
 */
package fr.evtara.journal.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

public final class StorageUtils$$InjectAdapter extends Binding<StorageUtils> implements MembersInjector<StorageUtils>, Provider<StorageUtils> {
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<FileUtils> fileUtilsBinding;
  private Binding<StorageLocationFactory> storageLocationFactoryBinding;
  private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;
  private Binding<BackgroundExecutor> backgroundExecutorBinding;
  private Binding<SharedPreferencesFactory> sharedPreferencesFactoryBinding;
  private Binding<SignalFactory> signalFactoryBinding;

  public StorageUtils$$InjectAdapter() {
    // Passes the provider key, the members-injection key, true for singleton scope, and the class
    // itself.
    super("fr.evtara.journal.utils.StorageUtils", "members/fr.evtara.journal.utils.StorageUtils", true, StorageUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are the fully qualified class names of the dependencies, and StorageUtils.class is
    // passed as the class that requires each one.
    sharedPreferencesFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding(
        "fr.evtara.journal.utils.SharedPreferencesFactory", StorageUtils.class);
    backgroundExecutorBinding = (Binding<BackgroundExecutor>) linker.requestBinding(
        "fr.evtara.journal.utils.concurrent.BackgroundExecutor", StorageUtils.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding(
        "fr.evtara.journal.signal.SignalFactory", StorageUtils.class);
    activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>) linker.requestBinding(
        "fr.evtara.journal.utils.ActivityLifecycleService", StorageUtils.class);
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding(
        "fr.evtara.journal.utils.DeviceUtils", StorageUtils.class);
    fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding(
        "fr.evtara.journal.utils.FileUtils", StorageUtils.class);
    storageLocationFactoryBinding = (Binding<StorageLocationFactory>) linker.requestBinding(
        "fr.evtara.journal.utils.StorageLocationFactory", StorageUtils.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These four are exactly the constructor arguments that get() fetches.
    getBindings.add(sharedPreferencesFactoryBinding);
    getBindings.add(backgroundExecutorBinding);
    getBindings.add(signalFactoryBinding);
    getBindings.add(activityLifecycleServiceBinding);
    // These three feed only injectMembers(), so they are needed both when get() builds an instance
    // and when an existing instance is member-injected.
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(fileUtilsBinding);
    injectMembersBindings.add(storageLocationFactoryBinding);
  }

  @Override
  public StorageUtils get() {
    // Argument order must match the StorageUtils constructor: preferences factory, executor,
    // signal factory, lifecycle service.
    StorageUtils result = new StorageUtils(sharedPreferencesFactoryBinding.get(), backgroundExecutorBinding.get(), signalFactoryBinding.get(), activityLifecycleServiceBinding.get());
    // Field injection runs after construction, so the three injected fields are still null while
    // the StorageUtils constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StorageUtils object) {
    // Assigns package-private fields directly, which works only because this adapter is in the
    // same package as StorageUtils.
    object._deviceUtils = deviceUtilsBinding.get();
    object._fileUtils = fileUtilsBinding.get();
    object._storageLocationFactory = storageLocationFactoryBinding.get();
  }

}
