/*
 * Lets the injection linker build FolioDataApi. attach resolves the FolioViewModel, FolioViewUtils
 * and JsApiService members bindings, and getDependencies reports the first two as construction
 * dependencies and the third as a members dependency. get passes the view model and utilities to
 * the package-private constructor, then injects superclass members through the third binding. All
 * three fields are null until attach runs.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.model.FolioViewModel;

import java.util.Set;

import javax.inject.Provider;

public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi>
    implements MembersInjector<FolioDataApi>, Provider<FolioDataApi>
{
    private Binding<FolioViewModel> folioViewModel;
    private Binding<FolioViewUtils> folioViewUtils;
    private Binding<JsApiService> supertype;

    public FolioDataApi$$InjectAdapter()
    {
        super("fr.evtara.journal.jsapi.FolioDataApi", "members/fr.evtara.journal.jsapi.FolioDataApi", true, FolioDataApi.class);
    }

    @Override
    public void attach(Linker linker)
    {
        folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", FolioDataApi.class);
        folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", FolioDataApi.class);
        supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", FolioDataApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(folioViewModel);
        getBindings.add(folioViewUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FolioDataApi get()
    {
        // The arguments follow FolioDataApi's constructor order: view model first, then view
        // utilities.
        FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FolioDataApi object)
    {
        supertype.injectMembers(object);
    }
}
