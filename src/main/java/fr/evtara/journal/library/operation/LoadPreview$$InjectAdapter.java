package fr.evtara.journal.library.operation;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.library.model.LibraryModel;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<LoadPreview>} implementation which satisfies
 * Dagger's infrastructure requirements including: - Injecting the members of
 * LoadPreview. - Being a valid element in a Set<Binding<?>>, which should be
 * contributed to an Injector.
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview>
		implements MembersInjector<LoadPreview> {
	private Binding<DistributionService> _distributionService;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<ImageLoader> _imageloader;
	private Binding<LibraryModel> _libraryModel;
	private Binding<Operation> supertype;

	/**
	 * Creates a binding to an instance of <code>LoadPreview</code>. A
	 * <code>Binding</code> is returned so that when Dagger performs injection
	 * it has access to the constructors, members and parent binding, which
	 * contribute to defining the relationships between these objects.
	 */
	public LoadPreview$$InjectAdapter() {
		// The provide key is null, so this binding only injects members and never constructs a
		// LoadPreview. Instances come from the protected constructor.
		super(null, "members/fr.evtara.journal.library.operation.LoadPreview", false, LoadPreview.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
		_distributionService = (Binding<DistributionService>) linker.requestBinding("fr.evtara.journal.distribution.DistributionService", LoadPreview.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", LoadPreview.class);
		_folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", LoadPreview.class);
		// The supertype is requested by its members key, so the inherited Operation fields are
		// injected through Operation's adapter as well.
		supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", LoadPreview.class, false, true);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical
	 * graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_imageloader);
		injectMembersBindings.add(_distributionService);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_folioViewUtils);
		// The supertype is listed as a dependency so graph checks cover the inherited fields too.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects any member fields annotated with @Inject or configured using @Provides.
	 */
	@Override
	public void injectMembers(LoadPreview object) {
		// This overwrites the ImageLoader the LoadPreview constructor set with whatever instance
		// the graph provides.
		object._imageloader = _imageloader.get();
		object._distributionService = _distributionService.get();
		object._libraryModel = _libraryModel.get();
		object._folioViewUtils = _folioViewUtils.get();
		// Inherited fields are filled last. Operation.postConstruct uses _signalFactory and
		// _operationManager, so it must run only after this whole method returns.
		supertype.injectMembers(object);
	}

}
