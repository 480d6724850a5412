/*
 * Dagger members-only binding for article parse operations. attach requests one binding per
 * injected field, plus the members binding of the Operation superclass. getDependencies reports
 * all of them as member dependencies. injectMembers assigns the fields and then passes the same
 * instance to the superclass binding. There is no get, so callers construct the operation
 * themselves and hand it in for injection.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.util.Set;

/**
 * Injects the operation's dependencies into
 * the new instance.
 */
public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse> {
	private Binding<FileUtils> _fileUtils;    
	private Binding<StreamFactory> _streamFactory;
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<FolioXmlReader> _folioXmlReader;
	private Binding<LoggingService> _loggingService;
    /**
     * Members binding for the injected fields declared on the Operation superclass.
     */
    private Binding<Operation> operationBinding;

	/**
	 * Creates a members-only binding.
	 */
	public ArticleParse$$InjectAdapter() {
		// A null provide key means the graph can inject an existing instance but cannot construct
		// one.
		super(null, "members/fr.evtara.journal.library.operation.ArticleParse", false, ArticleParse.class);
	}

	/**
	 * Attaches this binder to the object graph.
	 */
	@Override
	public void attach(Linker linker) {
		_folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("fr.evtara.journal.foliomodel.parser.FolioXmlReader", ArticleParse.class);
		_streamFactory = (Binding<StreamFactory>) linker.requestBinding("fr.evtara.journal.utils.factories.StreamFactory", ArticleParse.class);
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", ArticleParse.class);
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", ArticleParse.class);
		_loggingService = (Binding<LoggingService>) linker.requestBinding("fr.evtara.journal.logging.LoggingService", ArticleParse.class);
		// Requests the superclass's members key so that Operation's injected fields are filled
		// along with this class's fields.
		operationBinding = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", ArticleParse.class, false, true);
	}

	/**
	 * Register the dependencies of the operation.
	 * 
	 * @see #attach(Linker)
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All of these go into the members set because the constructor takes no injected
		// arguments.
		injectMembersBindings.add(_folioXmlReader);
		injectMembersBindings.add(_streamFactory);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_persistenceManager);
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(operationBinding);
	}

	/**
	 * Injects the dependencies into the specified member.
	 * 
	 * @param operation The member to populate with dependencies.
	 */
	@Override
	public void injectMembers(ArticleParse operation) {
		// Writes package-visible fields directly, so these names must match those declared in
		// ArticleParse.
		operation._folioXmlReader = _folioXmlReader.get();
		operation._streamFactory = _streamFactory.get();
		operation._fileUtils = _fileUtils.get();
		operation._persistenceManager = _persistenceManager.get();
		operation._loggingService = _loggingService.get();
		
        // super classes
        operationBinding.injectMembers(operation);
	}
}
