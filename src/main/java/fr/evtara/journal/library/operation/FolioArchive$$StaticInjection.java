package fr.evtara.journal.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.persistence.PersistenceManager;

/**
 * Fills FolioArchive's static _persistenceManager. inject must run before the first getDao call,
 * which reads that field.
 */
public final class FolioArchive$$StaticInjection extends StaticInjection
{
	private Binding<PersistenceManager> _persistenceManager;
	
	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
@SuppressWarnings("unchecked") // Explicitly checking the generic types against the TypeToken
	@Override
	public void attach(Linker linker)
	{
		_persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", FolioArchive.class);
	}

	@Override
	public void inject()
	{
		FolioArchive._persistenceManager = _persistenceManager.get();
	}
	
}
