/*
 * Holds the library state, meaning folios and subscriptions kept in signaling maps that are loaded
 * lazily from their DAOs, and guards every change to it. The mutating methods demand the current
 * ModificationKey, which registerOperation hands to the state-changing operation it accepts and
 * which operationComplete replaces, so a key stops validating once its operation ends. update,
 * signIn, signOut and subscribe start an operation on the background executor only while no
 * state-changing operation is registered. Sign-in state, the current state-changing operation and
 * subscription status are reported as property-change lists on the changed signal.
 */
package fr.evtara.journal.library.model;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.LibraryUpdate;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.library.operation.OperationOwner;
import fr.evtara.journal.library.operation.SignIn;
import fr.evtara.journal.library.operation.SignOut;
import fr.evtara.journal.library.operation.Subscribe;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.model.Subscription;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.purchasing.PurchasingService;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.signal.collection.SignalingHashMap;
import fr.evtara.journal.signal.collection.SignalingMap;
import fr.evtara.journal.utils.AssetUtils;
import fr.evtara.journal.utils.ModificationKey;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner {
    @Inject AssetUtils _assetUtils;
    @Inject BackgroundExecutor _executor;
    @Inject FolioFactory _folioFactory;
    @Inject OperationFactory _operationFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject SettingsService _settingsService;
    @Inject SignalFactory _signalFactory;
    /**
     * Compared by identity in validateKey and replaced in operationComplete, so references held by
     * finished operations no longer validate.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    /**
     * Operations registered and not yet completed, keyed by operation id.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    /**
     * At most one at a time; registerOperation throws if a second one arrives while this is set.
     */
    protected Operation<?> _currentStateChangingOperation = null;
    /**
     * Set on the first load attempt even if that load fails, so the DAO is read at most once per
     * instance; it also serves as the lock for that load.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
    private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
    private String _serverLastModifiedDate = null;
    /**
     * The subscription with a null end date chosen by refreshIsCurrentlySubscribed; its changed
     * signal carries _subscriptionChangedHandler.
     */
    private Subscription _activeSubscription = null;

    /**
     * signOut attaches this once to a cancelled LibraryUpdate's removed signal, so sign-out starts
     * after the update is gone; _signOut still checks that no state-changing operation remains.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler
            = new Signal.Handler<Operation<Void>>() {
        @Override public void onDispatch(Operation<Void> operation) {
            _signOut();
        }
    };

    /**
     * Only an endDate change triggers recomputation, since that is the field
     * refreshIsCurrentlySubscribed tests; for example, the active subscription gaining an end date
     * makes it stop counting.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler
            = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override public void onDispatch(List<PropertyChange<Subscription>> propertyChanges) {
            for (PropertyChange<Subscription> change : propertyChanges)
                if (change.getPropertyName().equals("endDate"))
                    refreshIsCurrentlySubscribed();
        }
    };

    private final Signal.Handler<Boolean> _authenticationChangedHandler
            = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean isAuthenticated) {
            boolean newValue = isAuthenticated.booleanValue();

            // The old value is taken to be the negation of the new one, so every notification
            // reads as a flip.
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn",
                    !newValue, newValue));
        }
    };

    /**
     * Final and set in the constructor because the authentication handler may dispatch on it as
     * soon as it is registered, before field injection has run.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
    final AuthenticationProvider _authenticationProvider;

    @Inject public LibraryModel(SignalFactory signalFactory, final AuthenticationProvider authenticationProvider) {
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;
        // Registered during construction, so authentication changes are forwarded from then on.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    public SignalingMap<String, Folio> getFolios() {
        SignalingHashMap<String, Folio> folios;
        try {
            // Returns the lazily loaded map; if loading throws, the error is logged and the map is
            // returned as it stands.
            folios = _getFolios();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            folios = _folios;
        }
        return folios;
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
        // Only the first caller's getAndSet sees false and reads the DAO; later callers block on
        // the flag until that load ends and then get the filled map.
        synchronized (_haveLoadedFolios) {
            if (!_haveLoadedFolios.getAndSet(true)) {
                synchronized (this) {
                    try {
                        // Folios that should not persist and are not installed are dropped from the database
                        for (Folio folio : Folio.getDao()) {
                            // Example: a folio with shouldPersist false and installed version -1
                            // is unpersisted and left out of the map, while the same folio with
                            // version 3 is kept.
                            if (!folio.shouldPersist() && folio.getInstalledVersion() <= -1) {
                                folio.unpersist();
                            } else {
                                _folios.put(folio.getId(), folio);
                            }
                        }
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
        }
        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
        // Uses the same once-only lazy load as folios, then works out the active subscription. The
        // nested refreshIsCurrentlySubscribed call re-enters this method, but the flag is already
        // true, so it returns the map at once without reloading.
        synchronized (_haveLoadedSubscriptions) {
            if (!_haveLoadedSubscriptions.getAndSet(true)) {
               try {
                   synchronized (this) {
                       for (Subscription subscription : Subscription.getDao()) {
                           _subscriptions.put(subscription.getHashKey(), subscription);
                       }
                       refreshIsCurrentlySubscribed();
                   }
               } catch (SQLException e) {
                   DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
               }
            }
        }
        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
        return _changedSignal;
    }

    public void addFolios(ModificationKey key, List<Folio> folios) {
        // The key is checked before anything is loaded or changed.
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        try {
            // Collected into a HashMap first, so when ids repeat the last folio with each id wins,
            // and all of them go in with one putAll.
            Map<String, Folio> folioMap = new HashMap<String, Folio>();
            for (Folio folio : folios){
                folioMap.put(folio.getId(), folio);
            }
            // Loading the library first merges the added folios with the stored ones instead of
            // having a later lazy load overwrite them.
            SignalingHashMap<String, Folio> libFolios = _getFolios();
            synchronized (this) {
                libFolios.putAll(folioMap);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void removeFolios(ModificationKey key, List<Folio> folios) {
        // Accepts either the library key or a key that every listed folio validates. For example,
        // with a wrong library key and three folios, the loop stops at the first folio that
        // rejects the key and the method throws. With an empty list and a wrong library key,
        // isValid stays false and it also throws.
        boolean isValid = validateKey(key);
        if (!isValid) {
            // Without the library key, every folio must accept the key
            Iterator<Folio> iterator = folios.iterator();
            while (iterator.hasNext()) {
                isValid = iterator.next().validateKey(key);
                if (!isValid)
                    break;
            }
        }
        if (!isValid)
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        try {
            List<String> folioIds = new ArrayList<String>();
            for (Folio folio : folios) {
                folioIds.add(folio.getId());
            }
            SignalingHashMap<String, Folio> libFolios = _getFolios();
            synchronized (this) {
                libFolios.removeAll(folioIds);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void addSubscriptions(ModificationKey key, List<Subscription> subscriptions) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        Map<Subscription.SubscriptionHashKey, Subscription> subscriptionMap = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
        for (Subscription subscription : subscriptions)
            subscriptionMap.put(subscription.getHashKey(), subscription);

        // Loading first ensures stored subscriptions are present before the new ones are merged
        // in.
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> dbSubscriptions = _getSubscriptions();
        synchronized (this) {
            dbSubscriptions.putAll(subscriptionMap);
            // Done inside the lock so the active subscription matches the new contents; adding one
            // with a null end date while none is active turns isCurrentlySubscribed true and
            // dispatches a change.
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions(ModificationKey key, List<Subscription> subscriptions) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        List<Subscription.SubscriptionHashKey> hashKeys = new ArrayList<Subscription.SubscriptionHashKey>();
        for (Subscription subscription : subscriptions)
            hashKeys.add(subscription.getHashKey());

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> dbSubscriptions = _getSubscriptions();
        synchronized (this) {
            // Removing the active subscription makes the refresh pick another open one or clear
            // the active subscription.
            dbSubscriptions.removeAll(hashKeys);
            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Returns null when a state-changing operation is already registered or when start throws
     * DoubleStartException; otherwise it returns the started update.
     */
    public LibraryUpdate update() {
        if (getCurrentStateChangingOperation() == null) {
            LibraryUpdate operation = _operationFactory.createUpdate(this);
            try {
                    operation.start(_executor);
                    return operation;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    /**
     * Follows the same pattern as update: it returns null if blocked or double-started. The third
     * argument to createSignIn is passed as null.
     */
    public SignIn signIn(String email, String password) {
        if (getCurrentStateChangingOperation() == null) {
            SignIn operation = _operationFactory.createSignIn(email, password, null);
            try {
                    operation.start(_executor);
                    return operation;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    /**
     * With nothing running, sign-out starts at once. If a LibraryUpdate is running, it returns
     * null and queues sign-out for after the update is removed. With any other state-changing
     * operation, such as a sign-in, it returns null and does nothing.
     */
    public SignOut signOut() {
        Operation<?> operation = getCurrentStateChangingOperation();
        if (operation == null) {
            return _signOut();
        } else {
            if (operation instanceof LibraryUpdate) {
                // Chain the sign-out after the library update is removed,
                // then cancel the update.
                ((LibraryUpdate)operation).getRemovedSignal().addOnce(_chainedSignOutHandler);
                operation.cancel();
            }
            return null;
        }
    }

    private SignOut _signOut() {
        if (getCurrentStateChangingOperation() == null) {
            SignOut operation = _operationFactory.createSignOut();
            try {
                operation.start(_executor);
                return operation;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Unlike the other starters, this one returns the operation even when start threw
     * DoubleStartException.
     */
    public Subscribe subscribe(String productId, PurchasingService.PurchaseResponse purchaseResponse) {
        if (getCurrentStateChangingOperation() == null) {
            Subscribe operation = _operationFactory.createSubscribe(LibraryModel.this, productId, purchaseResponse);
            try {
                operation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
            return operation;
        }
        return null;
    }

    /**
     * Uses identity rather than equality, so only the exact current key object passes.
     */
    public synchronized boolean validateKey(ModificationKey key) {
        return (key == _modificationKey);
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    // OperationOwner implementation
    // -----------------------------

    @Override
    public synchronized void registerOperation(Operation<?> operation) {
        // Stays null for operations that do not change state, which are only tracked and cause no
        // dispatch.
        List<PropertyChange<LibraryModel>> changes = null;
        if (operation.isStateChanging()) {
            if (_currentStateChangingOperation != null) {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            } else {
                _currentStateChangingOperation = operation;
                // The current key goes only to the accepted state-changing operation, letting it
                // call the key-guarded mutators.
                operation.provideKey(_modificationKey);
                changes = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
            }
        }
        // Added before the dispatch, so listeners already find the operation among the current
        // ones.
        _currentOperations.put(operation.getId(), operation);

        if (changes != null)
            _changedSignal.dispatch(changes);
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation) {
        _currentOperations.remove(operation.getId());
        // Other operations are only untracked; completing the state-changing one also revokes its
        // key by issuing a fresh one, then reports the change back to null.
        if (_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            _modificationKey = new ModificationKey();
            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            _changedSignal.dispatch(changes);
        }
    }

    public synchronized String getServerLastModifiedDate() {
        return _serverLastModifiedDate;
    }

    /**
     * Guarded by the key like the collection mutators; the getter needs no key.
     */
    public void setServerLastModifiedDate(ModificationKey key, String lastModifiedDate) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        synchronized (this) {
            _serverLastModifiedDate = lastModifiedDate;
        }
    }

    public boolean isSignedIn() {
        return (_authenticationProvider.isAuthenticated());
    }

    /**
     * Triggers the lazy subscription load on the first call, so the answer reflects stored
     * subscriptions.
     */
    public boolean isCurrentlySubscribed() {
        if(!_haveLoadedSubscriptions.get())
            _getSubscriptions();
        return (_activeSubscription != null);
    }

    /**
     * Picks the first subscription with a null end date in map iteration order and moves the
     * endDate listener onto it. The change is dispatched after the lock is released. Example: if
     * active subscription A gets an end date and no other open subscription exists, the handler
     * calls this method, the active subscription becomes null, and a true-to-false change is sent.
     */
    private void refreshIsCurrentlySubscribed() {
        boolean isCurrentlySubscribed = false;
        boolean haveChanges = false;

        // Called from _getSubscriptions during the first load; the flag is already set by then, so
        // this returns the map without reloading.
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();

        synchronized (this) {
            Iterator<Subscription> i = subscriptions.values().iterator();
            while (i.hasNext()) {
                Subscription subscription = i.next();
                if (subscription.getEndDate() == null) {
                    isCurrentlySubscribed = true;
                    if (_activeSubscription != subscription) {
                        haveChanges = true;
                        if (_activeSubscription != null)
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                    }
                    // Only one open subscription is tracked; any others are ignored.
                    break;
                }
            }

            // No open subscription was found, so a previously active one no longer counts.
            if (!isCurrentlySubscribed && _activeSubscription != null) {
                _activeSubscription = null;
                haveChanges = true;
            }
        }

        if (haveChanges) {
            // The old value is derived as the negation, so switching from one open subscription to
            // another (true throughout) is still reported as false to true.
            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "isCurrentlySubscribed", !isCurrentlySubscribed, isCurrentlySubscribed);
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Subscriptions are written before folios, and both are loaded first, so calling this before
     * any read loads the stored data and writes it back. A SQLException raised anywhere in the try
     * ends the whole pass, including the folio writes.
     */
    public void persist() {
        try {
            for (Subscription subscription : _getSubscriptions().values()) {
                subscription.persist();
            }
            for (Folio folio : _getFolios().values()) {
                folio.persist();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
