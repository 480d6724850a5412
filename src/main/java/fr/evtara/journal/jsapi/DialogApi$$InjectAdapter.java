/*
 * Lets the injection linker build DialogApi instances. attach resolves the ExternalIntentHandler
 * binding and the JsApiService members binding, and getDependencies reports both. get builds a
 * DialogApi with the resolved handler, then fills in the superclass members. Both fields stay null
 * until attach runs, so get and injectMembers depend on it having been called.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.ExternalIntentHandler;

import java.util.Set;

import javax.inject.Provider;

public final class DialogApi$$InjectAdapter extends Binding<DialogApi>
    implements MembersInjector<DialogApi>, Provider<DialogApi>
{
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public DialogApi$$InjectAdapter()
    {
        super("fr.evtara.journal.jsapi.DialogApi", "members/fr.evtara.journal.jsapi.DialogApi", true, DialogApi.class);
    }

    @Override
    public void attach(Linker linker)
    {
        externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", DialogApi.class);
        // The members binding fills fields declared on JsApiService after construction, because
        // DialogApi takes its own dependency only through its constructor.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", DialogApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(externalIntentHandler);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DialogApi get()
    {
        DialogApi result = new DialogApi(externalIntentHandler.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DialogApi object)
    {
        supertype.injectMembers(object);
    }
}
