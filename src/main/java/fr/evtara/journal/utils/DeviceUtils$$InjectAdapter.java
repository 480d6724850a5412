/*
 * Binds DeviceUtils as a singleton. attach must run first to resolve the SharedPreferencesFactory
 * and Resources bindings. get then builds an instance, and injectMembers assigns both dependencies
 * straight into its package-visible fields.
 */
package fr.evtara.journal.utils;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils>
        implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {

    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<Resources> _resources;

    public DeviceUtils$$InjectAdapter() {
        super("fr.evtara.journal.utils.DeviceUtils", "members/fr.evtara.journal.utils.DeviceUtils", true, DeviceUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("fr.evtara.journal.utils.SharedPreferencesFactory", DeviceUtils.class);
        _resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        // Both are listed as member-injection dependencies because they reach the object through
        // fields after construction, not through its constructor.
        injectMembers.add(_sharedPreferencesFactory);
        injectMembers.add(_resources);
    }

    @Override
    public DeviceUtils get() {
        DeviceUtils result = new DeviceUtils();
        // Without this step the new instance's injected fields would stay null.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DeviceUtils object) {
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._resources = _resources.get();
    }

}
