package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.ExternalIntentHandler;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ConfigurationApi ConfigurationApi}'s constructor and members.
 *
 * @see ConfigurationApi
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {

    private Binding<DeviceUtils> deviceUtils;
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public ConfigurationApi$$InjectAdapter() {
        // false marks the binding as non-singleton, in line with ConfigurationApi having no
        // @Singleton. Every get() therefore constructs a new ConfigurationApi with freshly
        // obtained dependencies.
        super("fr.evtara.journal.jsapi.ConfigurationApi", "members/fr.evtara.journal.jsapi.ConfigurationApi", false, ConfigurationApi.class);
    }

    /**
     * Requests the bindings of the constructor dependencies and of the supertype's members.
     *
     * @param linker the linker that links bindings/providers together
     */
    @Override
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", ConfigurationApi.class);
        externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", ConfigurationApi.class);
        // The members key points at JsApiService because ConfigurationApi declares no injected
        // members of its own. mustHaveInjections false lets that link succeed even if JsApiService
        // has none either.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", ConfigurationApi.class, false, true);
    }

    /**
     * Add all the requested bindings for this object to {@code getBindings}
     * and add the requested bindings for its members to
     * {@code injectMembersBindings}.
     *
     * @param getBindings           any bindings used in {@link #get} are
     *                              added with {@code add()}.
     * @param injectMembersBindings any bindings used in {@link #injectMembers}
     *                              are added with {@code add()}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(deviceUtils);
        getBindings.add(externalIntentHandler);
        // Every binding used in get() or injectMembers() must be listed here, or the linker will
        // not resolve it before use.
        injectMembersBindings.add(supertype);
    }

    /**
     * Constructs a new instance and injects its members.
     */
    @Override
    public ConfigurationApi get() {
        // The argument order must match the constructor: deviceUtils first, then
        // externalIntentHandler.
        ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects the supertype's members into the object.
     *
     * @param object any previously-constructed instance to be injected.
     */
    @Override
    public void injectMembers(ConfigurationApi object) {
        supertype.injectMembers(object);
    }

}
