/*
 * Dagger binding that both builds SectionUpdate instances and injects members into them. get()
 * calls the package-private constructor and then injectMembers, which sets _folioFactory before
 * handing the object to the BaseSectionDownload binding.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.model.FolioFactory;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SectionUpdate}
 */
public final class SectionUpdate$$InjectAdapter extends Binding<SectionUpdate>
        implements MembersInjector<SectionUpdate>, Provider<SectionUpdate> {
    private Binding<FolioFactory> _folioFactory;
    private Binding<BaseSectionDownload> supertype;

    public SectionUpdate$$InjectAdapter() {
        // The false argument marks the binding as not a singleton, so each get() returns a new
        // SectionUpdate.
        super("fr.evtara.journal.library.operation.SectionUpdate", "members/fr.evtara.journal.library.operation.SectionUpdate", false, SectionUpdate.class);
    }

    @Override
    public void attach(Linker linker) {
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding("fr.evtara.journal.model.FolioFactory", SectionUpdate.class);
        // The superclass members binding is requested separately and runs after this class's own
        // field is set.
        supertype = (Binding<BaseSectionDownload>) linker.requestBinding("members/fr.evtara.journal.library.operation.BaseSectionDownload", SectionUpdate.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are member injections; nothing is needed to call the constructor
        // itself.
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SectionUpdate get() {
        SectionUpdate result = new SectionUpdate();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SectionUpdate object) {
        object._folioFactory = _folioFactory.get();
        supertype.injectMembers(object);
    }

}
