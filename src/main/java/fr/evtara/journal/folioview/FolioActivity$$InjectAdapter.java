package fr.evtara.journal.folioview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.ContentFactory;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.folioview.controller.ViewControllerFactory;
import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;
import fr.evtara.journal.folioview.gesture.FolioViewGestureListener;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.BitmapPool;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.DpsActivity;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioActivity>} implementation which satisfies Dagger's reflection-free
 * rules in Android. It contains bindings for each {@code @Inject}-annotated field, and also links
 * to bindings for the superclass.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity> implements MembersInjector<FolioActivity>, Provider<FolioActivity> {
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<NavigationController> _navigationController;
    private Binding<ContentFactory> _contentFactory;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<LibraryModel> _libraryModel;
    private Binding<OperationFactory> _operationFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<FolioViewModel> _viewModel;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<PdfManager> _pdfManager;
    private Binding<MediaPlaybackManager> _mediaPlaybackManager;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FolioViewGestureDetector> _gestureDetector;
    private Binding<FolioViewGestureListener> _gestureListener;
    private Binding<DpsActivity> dpsActivityBinding;

    /**
     * The first key is the provider key and the second the members key, used when only field
     * injection is requested. False marks the binding as not a singleton.
     */
    public FolioActivity$$InjectAdapter() {
        super("fr.evtara.journal.folioview.FolioActivity", "members/fr.evtara.journal.folioview.FolioActivity", false, FolioActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the fully qualified type name. A renamed or moved class must be renamed here
        // too, or linking fails.
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", FolioActivity.class);
        _navigationController = (Binding<NavigationController>) linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController", FolioActivity.class);
        _contentFactory = (Binding<ContentFactory>) linker.requestBinding("fr.evtara.journal.content.ContentFactory", FolioActivity.class);
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("fr.evtara.journal.foliomodel.parser.FolioXmlReader", FolioActivity.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("fr.evtara.journal.folioview.controller.ViewControllerFactory", FolioActivity.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", FolioActivity.class);
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("fr.evtara.journal.library.operation.OperationFactory", FolioActivity.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", FolioActivity.class);
        _viewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", FolioActivity.class);
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("fr.evtara.journal.content.RendererFactory", FolioActivity.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory", FolioActivity.class);
        _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("fr.evtara.journal.image.BitmapPool", FolioActivity.class);
        _pdfManager = (Binding<PdfManager>) linker.requestBinding("fr.evtara.journal.pdf.PdfManager", FolioActivity.class);
        _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("fr.evtara.journal.content.MediaPlaybackManager", FolioActivity.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", FolioActivity.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", FolioActivity.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("fr.evtara.journal.utils.StorageUtils", FolioActivity.class);
        _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("fr.evtara.journal.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
        _gestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("fr.evtara.journal.folioview.gesture.FolioViewGestureListener", FolioActivity.class);

        // The superclass is linked by its members key. The two flags let DpsActivity have no
        // injectable members of its own without failing the link.
        dpsActivityBinding = (Binding<DpsActivity>) linker.requestBinding("members/fr.evtara.journal.utils.DpsActivity", FolioActivity.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes to the members set because each one fills a field. None is needed for
        // construction, since the constructor takes no arguments.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_viewModel);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_bitmapPool);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_mediaPlaybackManager);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);

        injectMembersBindings.add(dpsActivityBinding);
    }

    @Override
    public FolioActivity get() {
        // FolioActivity's constructor already injects itself through the application graph, so
        // injectMembers sets the same fields a second time.
        FolioActivity result = new FolioActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FolioActivity obj) {
        // Assigning these package-private fields directly is why this adapter must stay in the
        // same package as FolioActivity.
        obj._deviceUtils = _deviceUtils.get();
        obj._navigationController = _navigationController.get();
        obj._contentFactory = _contentFactory.get();
        obj._folioXmlReader = _folioXmlReader.get();
        obj._controllerFactory = _controllerFactory.get();
        obj._libraryModel = _libraryModel.get();
        obj._operationFactory = _operationFactory.get();
        obj._executor = _executor.get();
        obj._viewModel = _viewModel.get();
        obj._rendererFactory = _rendererFactory.get();
        obj._bitmapFactory = _bitmapFactory.get();
        obj._bitmapPool = _bitmapPool.get();
        obj._pdfManager = _pdfManager.get();
        obj._mediaPlaybackManager = _mediaPlaybackManager.get();
        obj._persistenceManager = _persistenceManager.get();
        obj._threadUtils = _threadUtils.get();
        obj._storageUtils = _storageUtils.get();
        obj._gestureDetector = _gestureDetector.get();
        obj._gestureListener = _gestureListener.get();

        // Superclass members are injected last, after this class's own fields.
        dpsActivityBinding.injectMembers(obj);
    }
}
