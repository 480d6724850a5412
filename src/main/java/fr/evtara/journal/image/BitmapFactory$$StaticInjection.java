/*
 * Fills the static DeviceUtils field of BitmapFactory through Dagger: attach resolves the binding
 * by class name, then inject reads it in, so attach must run first.
 */
package fr.evtara.journal.image;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.utils.DeviceUtils;

/**
 * A binding for {@link BitmapFactory} DAGGER
 */
public final class BitmapFactory$$StaticInjection extends StaticInjection {
    private Binding<DeviceUtils> _deviceUtils;


    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", BitmapFactory.class);
    }

    @Override
    public void inject() {
        // The field is static, so every BitmapFactory instance sees this one value.
        BitmapFactory._deviceUtils = _deviceUtils.get();
    }

}
