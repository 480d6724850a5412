/*
 * Dagger binding that builds NativeLibraryFragment instances and fills their sixteen @Inject
 * fields. The linker first calls attach, which looks up one binding per field by the fully
 * qualified class name of the field type. getDependencies then reports those same bindings as
 * member dependencies so the graph can link and validate them. After linking, get creates a
 * fragment through its no-argument constructor and passes it to injectMembers, which copies each
 * binding's get() result into the matching package-private field. attach must run before
 * injectMembers or get, because the binding fields stay null until then.
 */
package fr.evtara.journal;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerServiceUtils;
import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.library.PreviewCachingStrategyFactory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.model.LibraryViewModel;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link NativeLibraryFragment}: both a {@code MembersInjector} and a {@code Provider}
 * which injects the members annotated with {@code @Inject}.
 */
public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment> implements MembersInjector<NativeLibraryFragment>, Provider<NativeLibraryFragment> {

	/**
	 * One binding per injected field of the fragment. Each stays null until attach assigns it, and
	 * injectMembers reads them in the same order.
	 */
	private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
	private Binding<LibraryModel> _libraryModel;
	private Binding<LibraryViewModel> _libraryViewModel;
	private Binding<ExternalIntentHandler> _externalIntentHandler;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
	private Binding<PreferencesService> _preferencesService;
	private Binding<FolioPreviewProvider> _previewProvider;
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<BackgroundExecutor> _executor;
	private Binding<NetworkUtils> _networkUtils;	
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<TrackerServiceUtils> _trackerServiceUtils;
	private Binding<AlertUtils> _alertUtils;

	public NativeLibraryFragment$$InjectAdapter() {
		// The first key is the provide key (the class name) and the second is the
		// members-injection key with the "members/" prefix. false marks the binding as not a
		// singleton, so every get call builds a new fragment.
		super("fr.evtara.journal.NativeLibraryFragment", "members/fr.evtara.journal.NativeLibraryFragment", false,
				NativeLibraryFragment.class);
	}

	/**
	 * Requests the bindings of the injected members from the linker.
	 */
	@Override
	public void attach(Linker linker) {
		// Each key is the fully qualified class name of a field type. Passing
		// NativeLibraryFragment.class as the requiring class lets the linker name this class if no
		// binding exists for the key. The unchecked cast relies on the key matching the field
		// type, so a renamed or moved class must be changed here too.
		_cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>)linker.requestBinding("fr.evtara.journal.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
		_libraryModel = (Binding<LibraryModel>)linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", NativeLibraryFragment.class);
		_libraryViewModel = (Binding<LibraryViewModel>)linker.requestBinding("fr.evtara.journal.library.model.LibraryViewModel", NativeLibraryFragment.class);
		_externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", NativeLibraryFragment.class);
		_deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", NativeLibraryFragment.class);
		_settingsService = (Binding<SettingsService>)linker.requestBinding("fr.evtara.journal.configuration.SettingsService", NativeLibraryFragment.class);
		_purchasingServiceFactory = (Binding<PurchasingServiceFactory>)linker.requestBinding("fr.evtara.journal.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
		_previewProvider = (Binding<FolioPreviewProvider>)linker.requestBinding("fr.evtara.journal.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
		_authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", NativeLibraryFragment.class);
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
		_networkUtils = (Binding<NetworkUtils>)linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", NativeLibraryFragment.class);
		_bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("fr.evtara.journal.image.BitmapFactory", NativeLibraryFragment.class);
		_threadUtils = (Binding<ThreadUtils>)linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
		_preferencesService = (Binding<PreferencesService>)linker.requestBinding("fr.evtara.journal.utils.PreferencesService", NativeLibraryFragment.class);
		_trackerServiceUtils = (Binding<TrackerServiceUtils>)linker.requestBinding("fr.evtara.journal.analytics.TrackerServiceUtils", NativeLibraryFragment.class);
		_alertUtils = (Binding<AlertUtils>)linker.requestBinding("fr.evtara.journal.utils.AlertUtils", NativeLibraryFragment.class);
	}

	/** {@inheritDoc} */
	@Override
	public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> memberBindings) {
		// Every binding goes into memberBindings and none into injectableBindings, because the
		// fragment is built by its no-argument constructor and receives nothing through it.
		// Leaving one out would hide that dependency from graph validation.
		memberBindings.add(_cachingStrategyFactory);
		memberBindings.add(_libraryModel);
		memberBindings.add(_libraryViewModel);
		memberBindings.add(_externalIntentHandler);
		memberBindings.add(_deviceUtils);
		memberBindings.add(_settingsService);
		memberBindings.add(_purchasingServiceFactory);
		memberBindings.add(_previewProvider);
		memberBindings.add(_authenticationProvider);
		memberBindings.add(_executor);
		memberBindings.add(_networkUtils);
		memberBindings.add(_bitmapFactory);
		memberBindings.add(_threadUtils);
		memberBindings.add(_preferencesService);
		memberBindings.add(_trackerServiceUtils);
		memberBindings.add(_alertUtils);
	}

	/**
	 * Returns a NativeLibraryFragment with its injected members injected.
	 * @return a NativeLibraryFragment with its injected members injected.
	 */
	@Override
	public NativeLibraryFragment get() {
		// The fragment is created with its public constructor and then injected here, so the
		// caller gets a fragment whose sixteen fields are all assigned.
		NativeLibraryFragment result = new NativeLibraryFragment();
		injectMembers(result);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void injectMembers(NativeLibraryFragment object) {
		// Each get() asks the attached binding for an instance; whether that instance is shared or
		// new depends on the binding's own scope, not on this adapter. A field left out here would
		// stay null in the fragment.
		object._cachingStrategyFactory = _cachingStrategyFactory.get();
		object._libraryModel = _libraryModel.get();
		object._libraryViewModel = _libraryViewModel.get();
		object._externalIntentHandler = _externalIntentHandler.get();
		object._deviceUtils = _deviceUtils.get();
		object._settingsService = _settingsService.get();
		object._purchasingServiceFactory = _purchasingServiceFactory.get();
		object._previewProvider = _previewProvider.get();
		object._authenticationProvider = _authenticationProvider.get();
		object._executor = _executor.get();
		object._networkUtils = _networkUtils.get();
		object._bitmapFactory = _bitmapFactory.get();
		object._threadUtils = _threadUtils.get();
		object._preferencesService = _preferencesService.get();
		object._trackerServiceUtils = _trackerServiceUtils.get();
		object._alertUtils = _alertUtils.get();
	}
}
