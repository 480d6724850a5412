/*
 * Fills the eighteen @Inject instance fields of BaseFolioDownload, and then the fields it inherits
 * from Operation, through the Dagger linker. The adapter registers only a members key and has no
 * provide key, so it can inject into an existing object but cannot create one. attach must run
 * before getDependencies or injectMembers, because both read the binding fields that attach fills;
 * until then every field is null. injectMembers copies one instance from each binding into the
 * matching field of the target, then hands the same object to the Operation members binding so the
 * superclass's injections are applied too.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.NotificationHelper;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.util.Set;

/**
 * A binding Injector for BaseFolioDownload
 */
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload>
    implements MembersInjector<BaseFolioDownload> {
  /**
   * Each binding field holds the linker's binding for the BaseFolioDownload field of the same
   * name; the field type here must match the target field's declared type.
   */
  private Binding<PersistenceUtils> _persistenceUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<DownloadManager> _downloadManager;
  private Binding<DistributionService> _distributionService;
  private Binding<NotificationHelper> _notificationHelper;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<TrackerService> _trackerService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<AlertUtils> _alertUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StorageUtils> _storageUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<PreferencesService> _preferencesService;
  private Binding<FolioPreviewProvider> _folioPreviewProvider;
  /**
   * Members binding for Operation, kept so that fields declared on the superclass are injected
   * after this class's own fields.
   */
  private Binding<Operation> supertype;

  public BaseFolioDownload$$InjectAdapter() {
    // Arguments are the provide key (null, so no instances are provided), the members key, the
    // singleton flag (false) and the class that requires the binding.
    super(null, "members/fr.evtara.journal.library.operation.BaseFolioDownload", false, fr.evtara.journal.library.operation.BaseFolioDownload.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and BaseFolioDownload is named as
    // the requester; a key that differs from the bound type's name would not resolve.
    _persistenceUtils = (Binding<PersistenceUtils>) linker.requestBinding("fr.evtara.journal.library.operation.PersistenceUtils", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("fr.evtara.journal.library.operation.OperationFactory", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _downloadManager = (Binding<DownloadManager>) linker.requestBinding("fr.evtara.journal.library.operation.DownloadManager", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("fr.evtara.journal.distribution.DistributionService", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _notificationHelper = (Binding<NotificationHelper>) linker.requestBinding("fr.evtara.journal.utils.NotificationHelper", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("fr.evtara.journal.utils.AlertUtils", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("fr.evtara.journal.utils.factories.StreamFactory", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("fr.evtara.journal.foliomodel.parser.FolioXmlReader", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("fr.evtara.journal.utils.StorageUtils", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("fr.evtara.journal.logging.LoggingService", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("fr.evtara.journal.utils.PreferencesService", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("fr.evtara.journal.library.preview.FolioPreviewProvider", fr.evtara.journal.library.operation.BaseFolioDownload.class);
    // The extra flags relax the check for the Operation members binding so that it may have no
    // injections of its own.
    supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", fr.evtara.journal.library.operation.BaseFolioDownload.class, false, true);
  }

  /**
   * Appends the binding's dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is reported as a members-injection dependency and none as a get-binding,
    // because this adapter injects fields and never constructs a BaseFolioDownload.
    injectMembersBindings.add(_persistenceUtils);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_notificationHelper);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_folioPreviewProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(BaseFolioDownload object) {
    // Each get() returns whatever instance that binding's own scope produces; the assignments do
    // not depend on one another, so their order is free.
    object._persistenceUtils = _persistenceUtils.get();
    object._operationFactory = _operationFactory.get();
    object._downloadManager = _downloadManager.get();
    object._distributionService = _distributionService.get();
    object._notificationHelper = _notificationHelper.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._trackerService = _trackerService.get();
    object._executor = _executor.get();
    object._networkUtils = _networkUtils.get();
    object._alertUtils = _alertUtils.get();
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._streamFactory = _streamFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._storageUtils = _storageUtils.get();
    object._loggingService = _loggingService.get();
    object._preferencesService = _preferencesService.get();
    object._folioPreviewProvider = _folioPreviewProvider.get();
    // Runs last, so Operation-level fields are filled after every subclass field has been set on
    // the same object.
    supertype.injectMembers(object);
  }

}
