/*
 * Dagger static injection for MuPdfLibrary's BitmapPool: attach must run first to obtain the
 * binding from the linker, then inject writes the pool into the static field shared by every
 * MuPdfLibrary instance.
 */
package fr.evtara.journal.pdf;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.image.BitmapPool;

/**
 * Dagger static injection of the {@link BitmapPool} used by {@link MuPdfLibrary}.
 */
public final class MuPdfLibrary$$StaticInjection extends StaticInjection {

	private Binding<BitmapPool> _bitmapPool;

	@Override
	public void attach(Linker linker) {
		_bitmapPool = (Binding<BitmapPool>) linker.requestBinding("fr.evtara.journal.image.BitmapPool",
				MuPdfLibrary.class);
	}

	@Override
	public void inject() {
		MuPdfLibrary._bitmapPool = _bitmapPool.get();
	}
}
