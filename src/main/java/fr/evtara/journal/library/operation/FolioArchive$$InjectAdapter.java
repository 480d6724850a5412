/*
 * Provides FolioArchive instances to the dependency graph and fills the injected fields of
 * instances built elsewhere. attach must run first. It asks the Linker for one binding per
 * injected dependency, plus a members-only binding for the Operation superclass, and
 * getDependencies reports all eight to the graph so it can check for cycles. get builds a
 * FolioArchive through its no-argument constructor and passes it to injectMembers. injectMembers
 * sets each field from its binding and then lets the superclass binding inject the inherited
 * members.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as binding, members injector and provider at once. One object therefore serves both
 * requests for a new FolioArchive and field injection on an existing one.
 */
public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive>
{
	/**
	 * Each binding field stays null until attach sets it, so get and injectMembers can only be
	 * called after linking.
	 */
	private Binding<FileUtils> _fileUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<LibraryModel> _libraryModel;
	private Binding<BackgroundExecutor> _executor;
	private Binding<DownloadManager> _downloadManager;
	private Binding<MediaPlaybackManager> _mediaPlaybackManager;

	/**
	 * Keyed with the members/ prefix, so this binding injects Operation's fields onto an existing
	 * object rather than creating one.
	 */
	private Binding<Operation> supertype;

	public FolioArchive$$InjectAdapter()
	{
		// The first key is used to provide the type, the second for members-only injection, and
		// false marks the binding as not a singleton.
		super("fr.evtara.journal.library.operation.FolioArchive", "members/fr.evtara.journal.library.operation.FolioArchive", false, FolioArchive.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
@SuppressWarnings("unchecked") // Explicitly checking the generic types against the TypeToken
	@Override
	public void attach(Linker linker)
	{
		_fileUtils = (Binding<FileUtils>)linker.requestBinding("fr.evtara.journal.utils.FileUtils", FolioArchive.class);
		_settingsService = (Binding<SettingsService>)linker.requestBinding("fr.evtara.journal.configuration.SettingsService", FolioArchive.class);
		_authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", FolioArchive.class);
		_libraryModel = (Binding<LibraryModel>)linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", FolioArchive.class);
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", FolioArchive.class);
		_downloadManager = (Binding<DownloadManager>)linker.requestBinding("fr.evtara.journal.library.operation.DownloadManager", FolioArchive.class);
		_mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding("fr.evtara.journal.content.MediaPlaybackManager", FolioArchive.class);
		// Passing false for the third argument lets this resolve even if Operation declares no
		// injectable members of its own.
		supertype = (Binding<Operation>)linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", FolioArchive.class, false, true);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical
	 * graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Every dependency goes into the members set because only injectMembers uses them; the
		// no-argument constructor has nothing to report.
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_downloadManager);
		injectMembersBindings.add(_mediaPlaybackManager);
		injectMembersBindings.add(supertype);
	}

	@SuppressWarnings("ConstantConditions")  // Tell lint to leave this method alone.
	@Override
	public FolioArchive get()
	{
		// The constructor is protected, and this class can reach it because it sits in the same
		// package.
		FolioArchive result = new FolioArchive();
		injectMembers(result);
		return result;
	}

	@SuppressWarnings("ConstantConditions")  // Tell lint to leave this method alone.
	@Override
	public void injectMembers(FolioArchive object)
	{
		// Each get() resolves through the binding linked in attach.
		object._fileUtils = _fileUtils.get();
		object._settingsService = _settingsService.get();
		object._authenticationProvider = _authenticationProvider.get();
		object._libraryModel = _libraryModel.get();
		object._executor = _executor.get();
		object._downloadManager = _downloadManager.get();
		object._mediaPlaybackManager = _mediaPlaybackManager.get();
		// The superclass members are injected after this class's own fields.
		supertype.injectMembers(object);
	}

}
