/*
 * Models a subscription record that ORMLite stores, either built from a subscription receipt or
 * loaded through the empty constructor. Dagger injection must come before postConstruct, which
 * caches loaded instances by id, fixes the hash key and creates the change signal from the
 * injected factory. Only the end date can change afterwards, through updateWith, which checks the
 * modification key against the library model and dispatches the change on that signal. Static
 * injection must set the persistence manager before the first getDao call.
 */
package fr.evtara.journal.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.persistence.ModelObjectCache;
import fr.evtara.journal.persistence.Persistable;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.persistence.PostConstruct;
import fr.evtara.journal.purchasing.Product;
import fr.evtara.journal.purchasing.Receipt;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Represents a subscription.
 */
@DatabaseTable
public class Subscription implements Persistable, PostConstruct {

	/**
	 * Identity built from only the two unique-combo columns, so two subscriptions that differ only
	 * in end date share a key while Subscription.equals tells them apart.
	 */
	public static class SubscriptionHashKey {
		protected final String _productId;

		protected final Date _startDate;

		public SubscriptionHashKey(String productId, Date startDate) {
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public int hashCode() {
			// Guava's Objects.hashCode and Objects.equal accept null fields, so a key with a null
			// start date still hashes and compares.
			return Objects.hashCode(_productId, _startDate);
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof SubscriptionHashKey) {
				final SubscriptionHashKey other = (SubscriptionHashKey) obj;
				return Objects.equal(_productId, other._productId) && Objects.equal(_startDate, other._startDate);
			} else {
				return false;
			}
		}
	}

	@Inject
	static PersistenceManager _persistenceManager;

	@Inject
	LibraryModel _libraryModel;

	static Dao<Subscription, Integer> _dao = null;

	@Inject
	SignalFactory _signalFactory;

	private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal;

	private SubscriptionHashKey _hashKey;

	/**
	 * The locally recognized ID of this subscription
	 */
	@DatabaseField(generatedId = true)
	private int _id = -1;

	/**
	 * Used to make sure we don't try to persist an object twice.
	 */
	protected AtomicBoolean _persisted = new AtomicBoolean(false);

	private final Object _persistenceLock = new Object();

	private boolean _hasPostConstructed = false;

	/**
	 * Identifies the subscription
	 */
	@DatabaseField(columnName = "productId", uniqueCombo = true)
	protected String _productId;

	/**
	 * Represents the date from which this subscription is valid
	 */
	@DatabaseField(columnName = "startDate", uniqueCombo = true)
	protected Date _startDate;

	/**
	 * Represents the date that this subscription expires.
	 */
	@DatabaseField(columnName = "endDate")
	protected Date _endDate;

	/**
	 * Rejects receipts of any other product type; the flag stays false so the first persist call
	 * writes the new row.
	 */
	Subscription(Receipt receipt) {
		if (receipt.type != Product.Type.SUBSCRIPTION) {
			throw new IllegalArgumentException("Subscription receipt needed.");
		}

		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;

		_persisted.set(false);
	}

	/**
	 * Empty constructor is needed for ORMLite
	 */
	Subscription() {
		// flag as already persisted so this instance is not written back
		_persisted.set(true);
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		// The id is still -1 until ORMLite assigns a generated id, so only instances that already
		// have a row are put into the DAO's object cache.
		if (_id != -1) {
			try {
				ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
				cache.silentPut(Subscription.class, _id, this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding a Subscription to the database cache");
			}
		}

		// Fixed once here; updateWith throws rather than change product id or start date, so this
		// key stays valid.
		_hashKey = new SubscriptionHashKey(_productId, _startDate);
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static Dao<Subscription, Integer> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Subscription.class, Integer.class);
		}
		return _dao;
	}

	/**
	 * Updates this subscription from the receipt. Returns true if any field changed value.
	 * 
	 * @param key
	 * @param receipt
	 * @return
	 */
	public boolean updateWith(final ModificationKey key, final Receipt receipt) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have a valid modificationKey in order to modify this item");
		}

		List changes = new ArrayList();

		// Example: a receipt with the same product id and start date, and end date B where the old
		// one is A, adds one "endDate" change A to B. A null end date on the receipt leaves the
		// date as it is.
		if (!receipt.productId.equals(_productId) || !receipt.subscriptionStartDate.equals(_startDate)) {
			throw new IllegalArgumentException("A subscription's productId and startDate cannot change!");
		} else if (receipt.subscriptionEndDate != null && !receipt.subscriptionEndDate.equals(_endDate)) {
			changes.add(new PropertyChange(this, "endDate", _endDate, receipt.subscriptionEndDate));
			_endDate = receipt.subscriptionEndDate;
		}

		boolean changesMade = false;
		// Returns true only when a change was dispatched, and that happens only for an end-date
		// change.
		if (changes.size() > 0) {
			_changedSignal.dispatch(changes);
			changesMade = true;
		}

		return changesMade;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public SubscriptionHashKey getHashKey() {
		return _hashKey;
	}

	public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
		return _changedSignal;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("productId", _productId).add("startDate", _startDate)
				.add("endDate", _endDate).toString();
	}

	/**
	 * Includes the end date to match equals; getHashKey gives an identity that does not change
	 * when updateWith moves the end date.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(_productId, _startDate, _endDate);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Subscription) {
			final Subscription other = (Subscription) obj;
			return Objects.equal(_productId, other._productId) && Objects.equal(_startDate, other._startDate)
					&& Objects.equal(_endDate, other._endDate);
		} else {
			return false;
		}
	}

	public void persist() throws SQLException {
		// getAndSet lets only one caller write while the flag is false. Instances loaded through
		// the empty constructor start as true, so this does nothing for them.
		if (!_persisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				Subscription.getDao().createOrUpdate(this);
			}
		}
	}

	public void unpersist() throws SQLException {
		// Takes the same lock as persist, so a delete and a write on one instance never overlap.
		synchronized (_persistenceLock) {
			Subscription.getDao().delete(this);
		}
	}

	public boolean validateKey(ModificationKey modificationKey) {
		return _libraryModel.validateKey(modificationKey);
	}

}
