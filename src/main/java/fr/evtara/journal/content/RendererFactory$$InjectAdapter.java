/*
 * Dagger binding that builds RendererFactory instances. attach asks the Linker for one binding per
 * dependency. getDependencies reports the executor as a construction dependency and the other five
 * as member-injection dependencies. get builds the factory with the executor and then fills its
 * @Inject fields. attach must run before get or injectMembers, because until then every binding
 * field is null.
 */
package fr.evtara.journal.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<RendererFactory>} implementation which injects the members of
 * RendererFactory and can also be used to retrieve
 * instances from a {@link Linker}.
 *
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
    implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
    // Fields management
    private Binding<FileUtils> field__fileUtils;
    private Binding<ThreadUtils> field__threadUtils;
    private Binding<FolioViewUtils> field__folioViewUtils;
    private Binding<PdfManager> field__pdfManager;
    private Binding<BitmapFactory> field__bitmapFactory;
    private Binding<BackgroundExecutor> parameter_executor;

    public RendererFactory$$InjectAdapter() {
        // The third argument, true, marks the binding as a singleton, matching @Singleton on
        // RendererFactory; keys are fully qualified class names.
        super("fr.evtara.journal.content.RendererFactory", "members/fr.evtara.journal.content.RendererFactory", true, RendererFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified type name, with RendererFactory.class as
        // the requiring class; the returned bindings are only dereferenced later, in get and
        // injectMembers.
        parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", RendererFactory.class);
        field__pdfManager = (Binding<PdfManager>) linker.requestBinding("fr.evtara.journal.pdf.PdfManager", RendererFactory.class);
        field__folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", RendererFactory.class);
        field__bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory", RendererFactory.class);
        field__threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", RendererFactory.class);
        field__fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", RendererFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the executor goes into getBindings because construction needs it; the other five
        // are needed only once members are injected.
        getBindings.add(parameter_executor);
        injectMembersBindings.add(field__pdfManager);
        injectMembersBindings.add(field__folioViewUtils);
        injectMembersBindings.add(field__bitmapFactory);
        injectMembersBindings.add(field__threadUtils);
        injectMembersBindings.add(field__fileUtils);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RendererFactory get() {
        // Constructor injection runs before field injection, so the injected fields are still null
        // while the RendererFactory constructor runs.
        RendererFactory result = new RendererFactory(parameter_executor.get());
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(RendererFactory object) {
        // Assigns the fields directly, so they must stay non-private; a new @Inject field in
        // RendererFactory also needs a binding field, an attach line, a getDependencies entry and
        // an assignment here.
        object._pdfManager = field__pdfManager.get();
        object._folioViewUtils = field__folioViewUtils.get();
        object._bitmapFactory = field__bitmapFactory.get();
        object._threadUtils = field__threadUtils.get();
        object._fileUtils = field__fileUtils.get();
    }

}
