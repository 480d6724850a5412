/*
 * Supplies BitmapUtils as a singleton binding. get builds it with the no-argument constructor
 * because the class has no injected fields.
 */
package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BitmapUtils$$InjectAdapter extends Binding<BitmapUtils>
        implements Provider<BitmapUtils> {

    public BitmapUtils$$InjectAdapter() {
        super("fr.evtara.journal.utils.BitmapUtils", "members/fr.evtara.journal.utils.BitmapUtils", true, BitmapUtils.class);
    }

    @Override
    public BitmapUtils get() {
        return new BitmapUtils();
    }

}
