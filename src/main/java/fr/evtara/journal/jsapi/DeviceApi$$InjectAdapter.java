/*
 * Registers DeviceApi with the Dagger 1 graph. attach resolves the DeviceUtils, NetworkUtils and
 * PurchasingServiceFactory bindings along with the JsApiService member injector. getDependencies
 * lists the three constructor bindings for get and the supertype for injectMembers. get passes the
 * three resolved instances to the constructor in that order and then runs member injection, which
 * relies on attach having run first.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.NetworkUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DeviceApi DeviceApi}'s constructor and members.
 *
 * @see DeviceApi
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {

    private Binding<DeviceUtils> deviceUtils;
    private Binding<NetworkUtils> networkUtils;
    private Binding<PurchasingServiceFactory> purchasingServiceFactory;
    private Binding<JsApiService> supertype;

    public DeviceApi$$InjectAdapter() {
        // true marks the binding as a singleton, in line with @Singleton on DeviceApi, so only one
        // network listener set belongs to the graph.
        super("fr.evtara.journal.jsapi.DeviceApi", "members/fr.evtara.journal.jsapi.DeviceApi", true, DeviceApi.class);
    }

    @Override
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", DeviceApi.class);
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", DeviceApi.class);
        purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("fr.evtara.journal.purchasing.PurchasingServiceFactory", DeviceApi.class);
        // Requests only field injection for JsApiService; the instance itself comes from
        // DeviceApi's constructor in get.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", DeviceApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(deviceUtils);
        getBindings.add(networkUtils);
        getBindings.add(purchasingServiceFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DeviceApi get() {
        // The argument order must match DeviceApi's constructor: device utilities, then network
        // utilities, then the purchasing factory.
        DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DeviceApi object) {
        supertype.injectMembers(object);
    }

}
