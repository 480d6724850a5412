/*
 * Wires Dagger static injection for ARApp. attach asks the linker for the device-utils and
 * bitmap-pool bindings, and inject later copies their resolved instances into ARApp's static
 * fields, so attach must run before inject.
 */
package com.adobe.reader;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.image.BitmapPool;
import fr.evtara.journal.utils.DeviceUtils;

public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("fr.evtara.journal.image.BitmapPool", ARApp.class);
  }

  @Override public void inject() {
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
