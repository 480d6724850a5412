package fr.evtara.journal.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;

import java.util.Set;

/**
 * A binding representing a type's members injector.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter
        extends Binding<JavascriptEventToViewerGesture>
        implements MembersInjector<JavascriptEventToViewerGesture> {
    private Binding<FolioViewGestureDetector> _centralGestureDetector;

    public JavascriptEventToViewerGesture$$InjectAdapter() {
        // The provider key is null because there is no @Inject constructor, so only member
        // injection is offered.
        super(null, "members/fr.evtara.journal.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Bindings are resolved in attach, so injectMembers works only after linking.
        _centralGestureDetector =  (Binding<FolioViewGestureDetector>) linker.requestBinding("fr.evtara.journal.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
    }

    /**
     * Used internally retrieve dependent members for this type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
        injectBindings.add(_centralGestureDetector);
    }

    /**
     * Injects any members annotated with inject on this type.
     */
    @Override
    public void injectMembers(JavascriptEventToViewerGesture javascriptEventToViewerGesture) {
        // The class constructor also injects itself through the application graph, so this write
        // repeats that.
        javascriptEventToViewerGesture._centralGestureDetector = _centralGestureDetector.get();
    }
}
