package fr.evtara.journal.pdf;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link PdfManager} instances and injects their members.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>,
		Provider<PdfManager> {

	private Binding<BackgroundExecutor> _backgroundExecutor;

	public PdfManager$$InjectAdapter() {
		super("fr.evtara.journal.pdf.PdfManager", "members/fr.evtara.journal.pdf.PdfManager", true,
				PdfManager.class);
	}

	@Override
	public void attach(Linker linker) {
		// Requested with PdfManager as the requester; resolved during linking, before get() is
		// used.
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding(
				"fr.evtara.journal.utils.concurrent.BackgroundExecutor", PdfManager.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both a constructor and a members dependency, as PdfManager's constructor takes the
		// executor that its field is also injected with.
		getBindings.add(_backgroundExecutor);
		injectMembersBindings.add(_backgroundExecutor);
	}

	@Override
	public PdfManager get() {
		PdfManager manager = new PdfManager(_backgroundExecutor.get());
		// Members are injected only after the constructor and field initializers have run.
		injectMembers(manager);
		return manager;
	}

	@Override
	public void injectMembers(PdfManager manager) {
		manager._backgroundExecutor = _backgroundExecutor.get();
	}
}
