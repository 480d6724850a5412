/*
 * Dagger binding that builds and fills an SdcardBrowserActivity. attach looks up the bindings for
 * the tracker service, the folio-open controller and the members of DpsActivity, and
 * getDependencies reports all three to the graph. injectMembers copies their values into the
 * activity's fields, then hands the object to the DpsActivity binding for the inherited ones.
 * attach must run before get or injectMembers, since the binding fields stay null until then.
 */
package fr.evtara.journal.placeholder;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.library.FolioOpenController;
import fr.evtara.journal.utils.DpsActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the key "members/fr.evtara.journal.placeholder.SdcardBrowserActivity" to instances of {@link SdcardBrowserActivity}.
 */
@SuppressWarnings("all")
public final class SdcardBrowserActivity$$InjectAdapter extends Binding<SdcardBrowserActivity> implements MembersInjector<SdcardBrowserActivity>,
        Provider<SdcardBrowserActivity>
{
    private Binding<TrackerService> _trackerService;
    private Binding<FolioOpenController> _folioOpenController;
    private Binding<DpsActivity> supertype;

    public SdcardBrowserActivity$$InjectAdapter()
    {
        // Passes the provide key, the members key, a false singleton flag and the class that
        // requires this binding.
        super("fr.evtara.journal.placeholder.SdcardBrowserActivity", "members/" + "fr.evtara.journal.placeholder.SdcardBrowserActivity", false,
                SdcardBrowserActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", SdcardBrowserActivity.class);
        _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("fr.evtara.journal.library.FolioOpenController",
                SdcardBrowserActivity.class);
        // The members key asks for DpsActivity's field-injection binding, not for a way to
        // construct a DpsActivity.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/" + "fr.evtara.journal.utils.DpsActivity", SdcardBrowserActivity.class,
                false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_folioOpenController);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SdcardBrowserActivity get()
    {
        SdcardBrowserActivity result = new SdcardBrowserActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SdcardBrowserActivity object)
    {
        // Assigns the fields directly, so the activity's injected fields must stay visible to this
        // package.
        object._trackerService = _trackerService.get();
        object._folioOpenController = _folioOpenController.get();
        supertype.injectMembers(object);
    }
}
