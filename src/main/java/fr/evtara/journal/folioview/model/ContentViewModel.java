/*
 * Base class for per-overlay view models. It holds a non-null model and its article, gives
 * subclasses a read/write lock pair for their own state, and fills the injected signal factory
 * from the application graph while the object is being constructed.
 */
package fr.evtara.journal.folioview.model;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T>{
	
	@Inject
	SignalFactory _signalFactory;
	
	public enum DispatchChange {
		YES,
		NO
	}
	
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Lock _readLock = _lock.readLock();
	
	public final T model;
	public final Article article;
	
	public ContentViewModel(T overlay, Article article) {
		if(overlay == null)
			throw new IllegalArgumentException("Overlay must not be null");
		this.model = overlay;
		this.article = article;
		// Injection runs inside the base constructor, and subclass field initialisers run only
		// after it returns, so they can already use _signalFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}	
}
