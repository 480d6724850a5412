/*
 * Requests the DeviceUtils binding in attach and, in inject, stores its instance in the static
 * FolioViewUtils._deviceUtils field, so attach must run first.
 */
package fr.evtara.journal.folioview.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.utils.DeviceUtils;

public final class FolioViewUtils$$StaticInjection extends StaticInjection {

  private Binding<DeviceUtils> _deviceUtils;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", FolioViewUtils.class);
  }

  @Override public void inject() {
    FolioViewUtils._deviceUtils = _deviceUtils.get();
  }
}
