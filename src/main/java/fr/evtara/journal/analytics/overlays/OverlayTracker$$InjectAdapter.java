package fr.evtara.journal.analytics.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.folioview.controller.FolioViewUtils;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation for {@code fr.evtara.journal.analytics.overlays.OverlayTracker}.
 *
 * Its constructor is not @Inject annotated, so it will only have members injected.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<TrackerService> _trackerService;

    public OverlayTracker$$InjectAdapter() {
        // The null provider key and non-singleton flag make this binding members-only, keyed by
        // the "members/" prefix.
        super(null, "members/fr.evtara.journal.analytics.overlays.OverlayTracker", false, fr.evtara.journal.analytics.overlays.OverlayTracker.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names, so renaming FolioViewUtils or TrackerService
        // requires updating these strings.
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", fr.evtara.journal.analytics.overlays.OverlayTracker.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", fr.evtara.journal.analytics.overlays.OverlayTracker.class);
    }

    /**
     * Used internally assemble a complete list of the static dependencies
     * of the injectable class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        // Both are reported as members-injection dependencies so the graph can check them before
        // injection.
        injectMembers.add(_folioViewUtils);
        injectMembers.add(_trackerService);
    }

    /**
     * Injects the {@code @Inject} annotated fields in the given instance.
     */
    @Override
    public void injectMembers(OverlayTracker object) {
        // attach must have run first, or these bindings are null; writing the fields directly
        // needs this class in the same package.
        object._folioViewUtils = _folioViewUtils.get();
        object._trackerService = _trackerService.get();
    }
}
