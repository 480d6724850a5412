package fr.evtara.journal.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * A part of a Folio that is not an Article, such as resources shared by the articles.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart>
{
	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Created on the first getDao() call and reused afterwards.
	 */
	static Dao<OtherFolioPart, String> _dao = null;

	/**
	 * Empty constructor for ORMLite (DO NOT USE).
	 */
	OtherFolioPart()
	{
	}

	/**
	 * Constructor for new parts (NOT FOR ORMLITE USE); FolioFactory injects and post constructs.
	 */
	OtherFolioPart(ArticleDescriptor descriptor, Folio folio)
	{
		super(folio);
		applyDescriptor(descriptor, new ArrayList<PropertyChange<OtherFolioPart>>());
	}

	@Override
	public void postConstruct()
	{
		addToCache(OtherFolioPart.class);
		super.postConstruct();
	}

	@Override
	protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	public static Dao<OtherFolioPart, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			// Requires _persistenceManager to have been set by static injection first.
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	/**
	 * Sets the folder this part is installed in.
	 */
	public void setRoot(ModificationKey key, File root)
	{
		if (!this.validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		this._writeLock.lock();

		try
		{
			this._root = root;
			this._persisted.set(false);
		}
		finally
		{
			this._writeLock.unlock();
		}
	}

	@Override
	public String toString()
	{
		return "[OtherFolioPart " + getId() + "]";
	}
}
