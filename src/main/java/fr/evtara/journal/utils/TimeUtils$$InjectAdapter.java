/*
 * Dagger binding for the singleton TimeUtils. It has no dependencies, so get() only calls the
 * no-argument constructor.
 */
package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class TimeUtils$$InjectAdapter extends Binding<TimeUtils> implements Provider<TimeUtils> {

  public TimeUtils$$InjectAdapter() {
    super("fr.evtara.journal.utils.TimeUtils", "members/fr.evtara.journal.utils.TimeUtils", true, TimeUtils.class);
  }

  @Override
  public TimeUtils get() {
    TimeUtils result = new TimeUtils();
    return result;
  }

}
