/*
 * Lets Dagger build the single FolioPreviewProviderDependencyFactory in two steps: the six
 * collaborators go through its @Inject constructor, and then the ApplicationOpenHelper is set on
 * the _helper field. attach resolves all seven bindings by key, getDependencies sorts them into
 * constructor and field dependencies, and get performs construction followed by member injection.
 * attach must be called before get or injectMembers, since each binding field is null until then.
 */
package fr.evtara.journal.library.preview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.persistence.ApplicationOpenHelper;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.util.Set;

import javax.inject.Provider;

public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<StreamFactory> streamFactory;
  private Binding<DistributionService> distributionService;
  private Binding<ApplicationOpenHelper> helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    super("fr.evtara.journal.library.preview.FolioPreviewProviderDependencyFactory", "members/fr.evtara.journal.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("fr.evtara.journal.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    executor = (Binding<BackgroundExecutor>)linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    fileUtils = (Binding<FileUtils>)linker.requestBinding("fr.evtara.journal.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("fr.evtara.journal.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    streamFactory = (Binding<StreamFactory>)linker.requestBinding("fr.evtara.journal.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    distributionService = (Binding<DistributionService>)linker.requestBinding("fr.evtara.journal.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    helper = (Binding<ApplicationOpenHelper>)linker.requestBinding("fr.evtara.journal.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(executor);
    getBindings.add(fileUtils);
    getBindings.add(bitmapFactory);
    getBindings.add(streamFactory);
    getBindings.add(distributionService);
    // The helper is listed separately because it is not a constructor argument; it reaches the
    // object only through injectMembers.
    injectMembersBindings.add(helper);
  }

  @Override
  public FolioPreviewProviderDependencyFactory get() {
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
    // Field injection happens after the constructor returns, so _helper is still null inside the
    // constructor. createDiskCache, which hands _helper to the record manager, is only ready to
    // use once this call has finished.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Overwrites the field on any instance passed in, including one not built by get.
    // FolioPreviewProviderDependencyFactory keeps _helper package-visible and non-final so that
    // this assignment compiles.
    object._helper = helper.get();
  }

}
