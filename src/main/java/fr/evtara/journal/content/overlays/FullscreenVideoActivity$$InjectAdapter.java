package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.DpsActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FullscreenVideoActivity>} implementation which provides
 * instances of {@code FullscreenVideoActivity} and injects its members,
 * including the members of its parent class.
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity>
		implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity> {
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<DpsActivity> supertype;

	public FullscreenVideoActivity$$InjectAdapter() {
		// The first key provides instances and the second injects members. The false flag means a
		// new instance is made on every get.
		super("fr.evtara.journal.content.overlays.FullscreenVideoActivity",
				"members/fr.evtara.journal.content.overlays.FullscreenVideoActivity", false,
				FullscreenVideoActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding(
				"fr.evtara.journal.folioview.model.FolioViewModel", FullscreenVideoActivity.class);
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils",
				FullscreenVideoActivity.class);
		// The parent class is bound by its members key only, so DpsActivity's own fields are
		// injected too.
		supertype = (Binding<DpsActivity>) linker.requestBinding("members/fr.evtara.journal.utils.DpsActivity",
				FullscreenVideoActivity.class, false, true);
	}

	/**
	 * Used internally to collect dependencies for graph analysis.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns a fully-injected instance of {@code FullscreenVideoActivity}.
	 */
	@Override
	public FullscreenVideoActivity get() {
		// The constructor already injects through the application graph, so the fields are
		// assigned a second time below.
		FullscreenVideoActivity result = new FullscreenVideoActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated members of
	 * {@code FullscreenVideoActivity}, including injectable members inherited
	 * from its parents.
	 */
	@Override
	public void injectMembers(FullscreenVideoActivity object) {
		object._folioViewModel = _folioViewModel.get();
		object._deviceUtils = _deviceUtils.get();
		// This class's fields are assigned before those of the parent class.
		supertype.injectMembers(object);
	}
}
