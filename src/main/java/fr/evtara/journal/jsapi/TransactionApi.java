/*
 * Exposes the app's library operations to JavaScript as a service named "transactionManager".
 * These operations include folio downloads, updates, archives, purchases, previews, viewing,
 * library updates, sign-in and folio info. An "add" action creates an operation through
 * OperationFactory, stores it in _allOperations under the id sent from JavaScript, and subscribes
 * shared signal handlers to it. A "call" action reads that id back out of the path and starts,
 * pauses, resumes, cancels or suspends the operation. The handlers turn state, progress and
 * removal signals into JSON updates under _allTransactions['id']. A removal sends any error code
 * first and then a remove message. init, run from onActivate, creates those handlers; they are
 * null before it runs.
 */
package fr.evtara.journal.jsapi;

import static fr.evtara.journal.debug.log.DpsLogCategory.JS_BRIDGE;

import android.app.Activity;

import com.google.common.base.Strings;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.entitlement.exceptions.EntitlementException;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.BaseFolioDownload;
import fr.evtara.journal.library.operation.FolioArchive;
import fr.evtara.journal.library.operation.FolioDownload;
import fr.evtara.journal.library.operation.FolioDownloadProgress;
import fr.evtara.journal.library.operation.FolioPurchase;
import fr.evtara.journal.library.operation.FolioUpdate;
import fr.evtara.journal.library.operation.GetFolioInfo;
import fr.evtara.journal.library.operation.LibraryUpdate;
import fr.evtara.journal.library.operation.LoadPreview;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.library.operation.OperationManager;
import fr.evtara.journal.library.operation.OperationOwner;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.library.operation.ViewFolio;
import fr.evtara.journal.library.operation.exceptions.DistributionException;
import fr.evtara.journal.library.operation.exceptions.FolioDownloadException;
import fr.evtara.journal.library.operation.exceptions.ManifestRetrievalFailedException;
import fr.evtara.journal.library.operation.exceptions.MetadataRetrievalFailedException;
import fr.evtara.journal.library.operation.exceptions.NetworkUnavailableException;
import fr.evtara.journal.library.operation.exceptions.OperationException;
import fr.evtara.journal.library.operation.exceptions.PartDownloadException;
import fr.evtara.journal.library.operation.exceptions.PurchasingException;
import fr.evtara.journal.library.operation.exceptions.SectionDownloadException;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance per injector, so the operation map and the handler fields are shared by
 * every action and every operation this service handles.
 */
@Singleton
public class TransactionApi extends JsApiService
{
    @Inject
    OperationFactory _libraryOperationFactory;

    @Inject
    AuthenticationProvider _authenticationProvider;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    OperationManager _operationManager;

    /**
     * Handler for operations that are not downloads. It is created in init, and the same instance
     * is added to each such operation. onOperationRemove can only detach it by passing this same
     * field.
     */
    private Signal.Handler<Operation<Void>> _operationRemovedHandler;

    private Signal.Handler<Operation<Void>> _operationStateChangeHandler = null;

    /**
     * Download handlers are kept apart from the generic ones because BaseFolioDownload signals
     * carry FolioDownloadProgress and also expose a progress signal.
     */
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadCompleteHandler = null;

    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadStateChangeHandler = null;

    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadProgressHandler = null;

    /**
     * Maps the JavaScript-supplied transaction id to its operation. registerSignalHandler fills it
     * and operationComplete empties it. call can reach only the operations held here.
     */
    protected Map<String, Operation<?>> _allOperations = new HashMap<String, Operation<?>>();

    @Inject
    BackgroundExecutor _executor;

    @Inject
    public TransactionApi()
    {
    }

    @Override
    public String getName()
    {
        // This name is also written into the path prefix that call strips. Changing it here
        // without changing that prefix would break id parsing.
        return "transactionManager";
    }

    @Override
    public JSONObject onActivate()
    {
        // The handlers are built before the superclass activation runs, so that registration
        // reached from then on adds non-null handlers.
        init();
        return super.onActivate();
    }

    private void init()
    {
        // Each call to init replaces the handler fields with new instances. Removal in
        // onOperationRemove matches against whatever instances the fields hold at that moment.
        _operationRemovedHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(Operation<Void> op)
            {
                onOperationRemove(op);
            }
        };

        _operationStateChangeHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(Operation<Void> op)
            {
                onOperationStateChange(op);
            }
        };

        // Removal of a download goes through the same onOperationRemove path as any other
        // operation. The difference is which handler fields get detached there.
        _downloadCompleteHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> op)
            {
                onOperationRemove(op);
            }
        };
        _downloadStateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> op)
            {
                onOperationStateChange(op);
            }
        };

        // One instance is added to every download, so throttling is shared across all downloads
        // and is not tracked per operation.
        _downloadProgressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            // Holds the last per-mille value that was sent, for whichever download reported last.
            // Starting at -1 means the first progress signal always sends.
            private int _lastProgress = -1;

            @Override
            public void onDispatch(Operation<FolioDownloadProgress> op)
            {
                try
                {
                    FolioDownloadProgress progress = op.getProgress();
                    // Works in per-mille so that at most one update goes out per 0.1% change.
                    // Example: 2,500 of 10,000 bytes gives 250; the next signal is sent only when
                    // this value differs. With a zero total, the double division gives NaN or
                    // infinity, which casts to 0 or Integer.MAX_VALUE.
                    int bytesProgress = (int) (progress.getBytesDownloaded() * 1000.0 / progress.getTotalBytes());
                    if (bytesProgress != _lastProgress)
                    {
                        // The value is stored before the JSON is built. If a put then fails, this
                        // same progress value is not retried on the next signal.
                        _lastProgress = bytesProgress;
                        JSONObject props = new JSONObject();
                        props.put(STEP_PROPERTY_KEY, getDownloadStep(op));
                        // JavaScript receives a percentage while the throttle uses per-mille.
                        // Example: 250 per-mille is sent as 25.0.
                        props.put(PROGRESS_PROPERTY_KEY, normalizeProgress(progress));
                        sendTransactionUpdate(props, op);
                    }
                }
                catch (JSONException e)
                {
                    DpsLog.e(JS_BRIDGE, e);
                }
            }
        };

    }

    @Override
    protected JSONObject getInitJson()
    {
        // null is returned when any JSON put fails.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            // prepare _path_ part
            json.put(PATH_PROPERTY_NAME, this.getName());
            // data = update
            JSONObject data = new JSONObject();
            // Holds one entry per operation that already existed when the service initialised, so
            // JavaScript learns about work that started before it connected.
            JSONArray currentOperations = new JSONArray();

            Collection<Operation<?>> ops;

            // Initialize all existing operation
            ops = new ArrayList<Operation<?>>(_operationManager.getCurrentOperations().values());
            for (Operation op : ops)
            {
                OperationOwner owner = op.getOwner();
                // Only operations owned by a Folio are reported and registered. Operations without
                // an owner or with another owner type are skipped, so call cannot reach them
                // later.
                if (owner != null && owner instanceof Folio)
                {
                    Folio folio = (Folio) owner;
                    // Each entry combines the capability flags, state, step and progress with the
                    // id, the folio id and the transaction type string. The type string is "" for
                    // classes that getOperationType does not map.
                    JSONObject props = getOperationPropsJSON(op);
                    props.put(ID_PROPERTY_KEY, op.getId());
                    props.put(FOLIO_PROPERTY_KEY, folio.getId());
                    props.put(TYPE_PROPERTY_KEY, getOperationType(op));
                    currentOperations.put(props);
                    // Registering here puts existing operations into _allOperations and attaches
                    // handlers to them. This depends on init having run, or null handlers are
                    // added.
                    registerSignalHandler(op.getId(), op);
                }
            }
            data.put(ALL_TRANSACTIONS_PROPERTY_KEY, currentOperations);
            json.put(UPDATE_PROPERTY_NAME, data);
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void add(JsApiAction action)
    {
        try
        {
            Folio folio;
            JSONObject updateObject;
            Operation operation = null;
            // type and id are required, and getString throws JSONException when either is missing.
            // In that case nothing is created and no remove signal is sent. folioId is optional;
            // optString returns "" when it is absent.
            String type = action.data.getString(TYPE_PROPERTY_KEY);
            String id = action.data.getString(ID_PROPERTY_KEY);
            String folioId = action.data.optString(FOLIO_PROPERTY_KEY);
            updateObject = action.data;

            if (Strings.isNullOrEmpty(folioId))
            {
                // Library operation.
                folio = null;
            }
            else
            {
                // Folio operation.
                folio = (Folio) _libraryModel.getFolios().get(folioId);
            }

            // Each branch leaves operation null when its precondition fails. Library-wide types
            // need the model to have no current state-changing operation. Folio types that change
            // state need folio.isNewStateChangingOperationAllowed(). Preview and view need only a
            // folio.
            if (type.equals(TYPE_PROPERTY_LIB_UPDATE))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    operation = _libraryOperationFactory.createUpdate(id, _libraryModel);
                }
            }
            else if (type.equals(TYPE_PROPERTY_PREVIEW))
            {
                if (folio != null)
                {
                    // Missing fields fall back to false, which means landscape, and to 0 for width
                    // and height.
                    boolean isPortrait = action.data.optBoolean(ORIENTATION_PROPERTY_KEY);
                    int width = action.data.optInt(WIDTH_PROPERTY_KEY);
                    int height = action.data.optInt(HEIGHT_PROPERTY_KEY);
                    operation = _libraryOperationFactory.createLoadPreview(id, folio,
                            isPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE, width, height);
                }
            }
            else if (type.equals(TYPE_PROPERTY_DOWNLOAD))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioDownload(id, folio);
                }
            }
            else if (type.equals(TYPE_PROPERTY_VIEW))
            {
                if (folio != null)
                {
                    operation = _libraryOperationFactory.createViewFolio(id, folio);
                }
            }
            else if (type.equals(TYPE_PROPERTY_UPDATE))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioUpdate(id, folio);
                }
            }
            else if (type.equals(TYPE_PROPERTY_ARCHIVE))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioArchive(id, folio);
                }
            }
            else if (type.equals(TYPE_PROPERTY_PURCHASE))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    // A purchase is created only while the current activity is a LibraryActivity;
                    // otherwise operation stays null and JavaScript gets a remove.
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    operation = currentActivity instanceof LibraryActivity ?
                            _libraryOperationFactory.createFolioPurchase(id, folio, (LibraryActivity) currentActivity)
                            : null;
                }
            }
            else if (type.equals(TYPE_PROPERTY_SIGNIN))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    // optString returns "" for each absent field, so the factory receives empty
                    // strings rather than null.
                    String username = action.data.optString(USERNAME_PROPERTY_KEY);
                    String password = action.data.optString(PASSWORD_PROPERTY_KEY);
                    String authCode = action.data.optString(TOKEN_PROPERTY_KEY);
                    operation = _libraryOperationFactory.createSignIn(id, username, password, authCode);
                }
            }
            else if (type.equals(TYPE_PROPERTY_SIGNOUT))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    operation = _libraryOperationFactory.createSignOut(id);
                }
            }
            else if (type.equals(TYPE_PROPERTY_FOLIO_INFO))
            {
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    String productId = action.data.optString(PRODUCT_ID_PROPERTY_KEY);
                    operation = _libraryOperationFactory.createGetFolioInfo(id, productId, _libraryModel);
                }
            }
            else
            {
                // An unrecognised type leaves operation null, which leads to the remove signal
                // below.
                DpsLog.w(JS_BRIDGE, "Warning: transaction type received from javascript is not recognized");
            }

            // On success the operation is only registered and described; nothing starts it here.
            // JavaScript has to send a "start" call with the same id.
            if (operation != null)
            {
                // Registration comes first so the operation is in the map and has handlers before
                // JavaScript receives its properties and can issue calls.
                registerOperation(id, operation, updateObject);
                sendOperationProperties(operation);
            }
            else
            {
                // Tells JavaScript that the transaction it asked for was not created, so it can
                // drop the id.
                sendRemoveSignal(id);
            }

        }
        catch (JSONException jsonExc)
        {
            // Because this path sends no remove signal, JavaScript keeps the transaction it added.
            DpsLog.w(JS_BRIDGE, jsonExc, "Method not found on add action");
        }
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            Operation operation;
            // Path has the form transactionManager._allTransactions['<id>']
            int start = ("transactionManager." + ALL_TRANSACTIONS_PROPERTY_KEY + "['").length();
            int end = action.path.length() - 2;
            String id = action.path.substring(start, end);
            operation = _allOperations.get(id);
            // getString throws JSONException when "method" is absent, and that exception is logged
            // below.
            String method = action.data.getString(METHOD_PROPERTY_NAME);
            if (operation != null && method != null)
            {
                if (method.equals(METHOD_PROPERTY_START))
                {
                    try
                    {
                        // Operations run on the injected background executor. A second start is
                        // logged and has no other effect.
                        operation.start(_executor);
                    }
                    catch (Operation.DoubleStartException e)
                    {
                        DpsLog.w(JS_BRIDGE, e, "Unexpected double start");
                    }
                }
                else if (method.equals(METHOD_PROPERTY_PAUSE))
                {
                    // A false result is only logged. JavaScript learns the real outcome from
                    // state-change signals, if any are fired.
                    if (!operation.pause()) DpsLog.w(JS_BRIDGE, "pause failed, operation id =%s", id);
                }
                else if (method.equals(METHOD_PROPERTY_RESUME))
                {
                    if (!operation.resume()) DpsLog.w(JS_BRIDGE, "resume failed, operation id =%s", id);
                }
                else if (method.equals(METHOD_PROPERTY_CANCEL))
                {
                    if (!operation.cancel()) DpsLog.w(JS_BRIDGE, "cancel failed, operation id =%s", id);
                }
                else if (method.equals(METHOD_PROPERTY_SUSPEND))
                {
                    if (!operation.suspend())
                        DpsLog.w(JS_BRIDGE, "suspend failed, operation id =%s", id);
                }
            }
            else
            {
                // A method that matches none of the branches above, for an id that was found, is
                // ignored without logging.
                DpsLog.w(JS_BRIDGE, "Warning: the opertion id or method received from javascript is not recognized by native viewer");
            }
        }
        catch (JSONException jsonExc)
        {
            DpsLog.w(JS_BRIDGE, jsonExc, "Method not found on call action");
        }
    }

    protected void registerSignalHandler(String id, Operation<?> op)
    {
        // An id that is already present is overwritten by the newer operation.
        _allOperations.put(id, op);
        // Downloads also get the progress handler; every other operation gets only the removal and
        // state-change handlers.
        if (op instanceof BaseFolioDownload)
        {
            BaseFolioDownload op2 = (BaseFolioDownload) op;
            op2.getRemovedSignal().add(_downloadCompleteHandler);
            op2.getStateChangeSignal().add(_downloadStateChangeHandler);
            op2.getProgressSignal().add(_downloadProgressHandler);
        }
        else
        {
            // The raw cast is needed because Handler<Operation<Void>> does not match the captured
            // type of op's signals. Erasure leaves it unchecked at runtime.
            op.getRemovedSignal().add((Signal.Handler) _operationRemovedHandler);
            op.getStateChangeSignal().add((Signal.Handler) _operationStateChangeHandler);
        }
    }

    protected void registerOperation(String id, Operation<?> op, JSONObject updateObject)
            throws JSONException
    {
        registerSignalHandler(id, op);

        // add always passes action.data, so from that path the add message is always sent.
        if (updateObject != null)
        {
            sendTransactionAdd(updateObject);
        }
    }

    private void sendOperationProperties(Operation<?> op)
    {
        try
        {
            sendTransactionUpdate(getOperationPropsJSON(op), op);
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }

    /**
     * Returns an empty object for a null operation. If a put fails, the keys written before it are
     * kept and the rest are missing.
     */
    private JSONObject getOperationPropsJSON(Operation<?> op)
    {
        JSONObject props = new JSONObject();
        if (op != null)
        {
            try
            {
                props.put("isCancelable", op.isCancelable());
                props.put("isPausable", op.isPausable());
                props.put("isDeterminate", op.isDeterminate());
                props.put(STATE_PROPERTY_NAME, getOperationState(op));
                if (op instanceof BaseFolioDownload)
                {
                    props.put(STEP_PROPERTY_KEY, getDownloadStep((BaseFolioDownload) op));
                    // The cast assumes a BaseFolioDownload's progress is a FolioDownloadProgress;
                    // any other type would throw ClassCastException here.
                    props.put(PROGRESS_PROPERTY_KEY, normalizeProgress((FolioDownloadProgress) op.getProgress()));
                }
            }
            catch (JSONException e)
            {
                DpsLog.e(JS_BRIDGE, e);
            }
        }
        return props;
    }

    private void operationComplete(Operation<?> op)
    {
        // Removing the id first means any later call for it is logged as unrecognised.
        _allOperations.remove(op.getId());
        try
        {
            Throwable throwable = op.getThrowable();
            // When there is a failure, the error update goes to the transaction's path before the
            // remove message, so JavaScript gets the code while it still holds the transaction.
            if (throwable != null)
            {
                JSONObject errorCodeProp = new JSONObject();
                if (throwable instanceof ViewerException)
                    errorCodeProp.put(CODE_PROPERTY_NAME, getErrorCode((ViewerException) throwable));
                else
                    errorCodeProp.put(CODE_PROPERTY_NAME, getGenericErrorCode(throwable));
                JSONObject error = new JSONObject();
                error.put("error", errorCodeProp);
                sendTransactionUpdate(error, op);
            }
            // The remove is sent whether or not there was an error.
            sendRemoveSignal(op.getId());
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }

    private void sendRemoveSignal(String id)
    {
        try
        {
            JSONObject remove = new JSONObject();
            remove.put(REMOVE_PROPERTY_NAME, id);
            // Sends {"remove": id} on the _allTransactions collection, which is the counterpart of
            // the add sent by sendTransactionAdd.
            sendUpdate(remove, ALL_TRANSACTIONS_PROPERTY_KEY);
        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }

    private void onOperationStateChange(Operation<?> op)
    {
        DpsLog.d(JS_BRIDGE, "operationStateChange, %s", op.getState());
        try
        {
            JSONObject props = new JSONObject();
            props.put(STATE_PROPERTY_NAME, getOperationState(op));
            // Every update carries the state, plus one extra field by type: the image path for a
            // preview, the step for a download, and the found folio's id for a completed
            // folio-info lookup.
            if (op instanceof LoadPreview)
            {
                props.put(PREVIEW_URL_PROPERTY_KEY, ((LoadPreview) op).getPreviewImagePath());
            }
            else if (op instanceof BaseFolioDownload)
            {
                props.put(STEP_PROPERTY_KEY, getDownloadStep((BaseFolioDownload) op));
            }
            else if (op instanceof GetFolioInfo)
            {
                if (op.getState().equals(OperationState.COMPLETED))
                {
                    // A completed lookup that found no folio sends only its state.
                    if (((GetFolioInfo) op).getFolio() != null)
                    {
                        JSONArray folios = new JSONArray();
                        folios.put(((GetFolioInfo) op).getFolio().getId());
                        props.put(FOLIOS_PROPERTY_KEY, folios);
                    }
                }
            }
            sendTransactionUpdate(props, op);

        }
        catch (JSONException e)
        {
            DpsLog.e(JS_BRIDGE, e);
        }
    }

    /**
     * Detaches the handlers unless the operation failed in a non-terminal way; a download that
     * failed that way keeps its handlers attached. operationComplete runs in every case, so the id
     * leaves _allOperations and JavaScript gets a remove even when the handlers stay attached.
     */
    private void onOperationRemove(Operation<?> op)
    {
        DpsLog.d(JS_BRIDGE, "operation[%s] removed", op.getId());

        // Remove handlers of all operations related to the completed operation.
        if (op instanceof BaseFolioDownload)
        {
            // Operation failed
            if (op.getState() == OperationState.FAILED)
            {
                if (op.isFailureTerminal())
                {
                    op.getRemovedSignal().remove((Signal.Handler) _downloadCompleteHandler);
                    op.getProgressSignal().remove((Signal.Handler) _downloadProgressHandler);
                    op.getStateChangeSignal().remove((Signal.Handler) _downloadStateChangeHandler);
                }
            }
            else
            {
                op.getRemovedSignal().remove((Signal.Handler) _downloadCompleteHandler);
                op.getProgressSignal().remove((Signal.Handler) _downloadProgressHandler);
                op.getStateChangeSignal().remove((Signal.Handler) _downloadStateChangeHandler);
            }
        }
        else
        {
            // Operation failed
            if (op.getState() == OperationState.FAILED)
            {
                if (op.isFailureTerminal())
                {
                    op.getRemovedSignal().remove((Signal.Handler) _operationRemovedHandler);
                    op.getStateChangeSignal().remove((Signal.Handler) _operationStateChangeHandler);
                }
            }
            else
            {
                op.getRemovedSignal().remove((Signal.Handler) _operationRemovedHandler);
                op.getStateChangeSignal().remove((Signal.Handler) _operationStateChangeHandler);
            }
        }

        // Do actions related to completion
        operationComplete(op);
    }

    /**
     * Wraps the properties as {"update": props} and targets _allTransactions['id'], the same path
     * shape that call parses.
     */
    private void sendTransactionUpdate(JSONObject props, Operation<?> op)
            throws JSONException
    {
        JSONObject data = new JSONObject();
        data.put(UPDATE_PROPERTY_NAME, props);
        sendUpdate(data, ALL_TRANSACTIONS_PROPERTY_KEY + "['" + op.getId() + "']");
    }

    private void sendTransactionAdd(JSONObject props)
            throws JSONException
    {
        // Nothing is sent while the service is inactive.
        if (_active)
        {
            String senderMediatorId = null;
            String messageId = props.getString(ID_PROPERTY_KEY);
            String[] parts;

            // An id not starting with "Native-" is split on "-", and the first piece is treated as
            // the sending mediator's id, so that mediator is skipped. Example: "m3-17" gives "m3".
            // "abc" gives "abc". "Native-5" leaves the value null, so every mediator receives the
            // add.
            if (!messageId.startsWith("Native-")
                    && (parts = messageId.split("-")) != null
                    && parts.length > 0)
            {
                senderMediatorId = parts[0];
            }

            // The loop runs over an array copy of _mediators.
            for (JsApiMediator mediator : _mediators.toArray(new JsApiMediator[0]))
            {
                DpsLog.d(JS_BRIDGE, "TransactionManager.sendTransactionAdd, message.id=%s, mediatorId=%s",
                        (senderMediatorId != null ? senderMediatorId : "null"),
                        mediator.getId());
                if (senderMediatorId == null || !senderMediatorId.equals(mediator.getId()))
                {
                    // Each mediator that receives it gets {"add": [props]} at
                    // "transactionManager._allTransactions".
                    JSONArray addValues = new JSONArray();
                    addValues.put(props);
                    // Prepare 'Add' property update
                    JSONObject add = new JSONObject();
                    add.put(ADD_PROPERTY_NAME, addValues);
                    mediator.sendJsonUpdate(add, getName() + "." + ALL_TRANSACTIONS_PROPERTY_KEY);
                }
            }
        }
    }

    /**
     * Returns a percentage from 0 to 100. A zero total returns 0 instead of dividing by zero.
     * Example: 512 of 2,048 bytes gives 25.0.
     */
    private float normalizeProgress(FolioDownloadProgress progress)
    {
        if (progress.getTotalBytes() == 0)
        {
            return 0;
        }
        return (float) (progress.getBytesDownloaded() / (double) progress.getTotalBytes() * 100);
    }

    private static final String ADD_PROPERTY_NAME = "add";

    /**
     * Serves both as the JSON collection key and as the path segment that call strips to find the
     * id.
     */
    private static final String ALL_TRANSACTIONS_PROPERTY_KEY = "_allTransactions";

    private static final String CODE_PROPERTY_NAME = "code";

    private static final String FOLIO_PROPERTY_KEY = "folio";

    private static final String FOLIOS_PROPERTY_KEY = "folios";

    protected static final String ID_PROPERTY_KEY = "id";

    private static final String METHOD_PROPERTY_CANCEL = "cancel";

    private static final String METHOD_PROPERTY_NAME = "method";

    private static final String METHOD_PROPERTY_PAUSE = "pause";

    private static final String METHOD_PROPERTY_RESUME = "resume";

    private static final String METHOD_PROPERTY_START = "start";

    private static final String METHOD_PROPERTY_SUSPEND = "suspend";

    private static final String PATH_PROPERTY_NAME = "path";

    private static final String REMOVE_PROPERTY_NAME = "remove";

    private static final String STATE_PROPERTY_NAME = "state";

    private static final String STEP_PROPERTY_KEY = "step";

    private static final String TYPE_PROPERTY_ARCHIVE = "ArchiveTransaction";

    private static final String TYPE_PROPERTY_DOWNLOAD = "DownloadTransaction";

    private static final String TYPE_PROPERTY_KEY = "type";

    private static final String TYPE_PROPERTY_LIB_UPDATE = "LibraryUpdateTransaction";

    private static final String TYPE_PROPERTY_PREVIEW = "PreviewImageTransaction";

    private static final String TYPE_PROPERTY_PURCHASE = "PurchaseTransaction";

    private static final String TYPE_PROPERTY_UPDATE = "UpdateTransaction";

    private static final String TYPE_PROPERTY_VIEW = "ViewTransaction";

    private static final String TYPE_PROPERTY_SIGNIN = "UserSigninTransaction";

    private static final String TYPE_PROPERTY_SIGNOUT = "UserSignoutTransaction";

    private static final String TYPE_PROPERTY_FOLIO_INFO = "FolioInfoTransaction";

    private static final String UPDATE_PROPERTY_NAME = "update";

    private static final String PREVIEW_URL_PROPERTY_KEY = "previewImageURL";

    private static final String PRODUCT_ID_PROPERTY_KEY = "productId";

    private static final String ORIENTATION_PROPERTY_KEY = "isPortrait";

    protected static final String WIDTH_PROPERTY_KEY = "width";

    protected static final String HEIGHT_PROPERTY_KEY = "height";

    private static final String USERNAME_PROPERTY_KEY = "username";

    private static final String PASSWORD_PROPERTY_KEY = "password";

    private static final String TOKEN_PROPERTY_KEY = "token";

    private static final String PROGRESS_PROPERTY_KEY = "progress";

    /**
     * These numeric states are what JavaScript receives in "state". Negative values mean cancelled
     * or failed.
     */
    private static final int OPERATION_STATE_CANCEL_REQUIRED = -1;

    private static final int OPERATION_STATE_FAILED = -100;

    /**
     * Used in this class only as the value of an error code.
     */
    private static final int OPERATION_STATE_DELETE_REQUIRED = -300;

    private static final int OPERATION_STATE_STOPPED = 100;

    private static final int OPERATION_STATE_RUNNING = 200;

    private static final int OPERATION_STATE_COMPLETED = 400;

    /**
     * INITIALIZED maps to 0, PAUSED to 100, ACTIVE to 200 and COMPLETED to 400. FAILED maps to 100
     * for downloads and -100 for everything else. CANCELLED and SUSPENDED both map to -1. Any
     * other state falls through to 0.
     */
    private int getOperationState(Operation<?> op)
    {
        int state = 0;
        if (op.getState() == OperationState.INITIALIZED)
            state = 0;
        else if (op.getState() == OperationState.PAUSED)
            state = OPERATION_STATE_STOPPED;
        else if (op.getState() == OperationState.ACTIVE)
            state = OPERATION_STATE_RUNNING;
        else if (op.getState() == OperationState.COMPLETED)
            state = OPERATION_STATE_COMPLETED;
        else if (op.getState() == OperationState.FAILED)
        {
            // A failed download is reported as stopped, the same code as paused, not as failed.
            if (op instanceof BaseFolioDownload)
                state = OPERATION_STATE_STOPPED;
            else
                state = OPERATION_STATE_FAILED;
        }
        else if (op.getState() == OperationState.CANCELLED)
            state = OPERATION_STATE_CANCEL_REQUIRED;
        else if (op.getState() == OperationState.SUSPENDED)
            state = OPERATION_STATE_CANCEL_REQUIRED;

        return state;
    }

    /**
     * Compares enum declaration order against DOWNLOADING. States before it give step 0,
     * DOWNLOADING gives 1, and later states give 2, so reordering FolioDownloadProgress.State
     * changes the steps reported.
     */
    private int getDownloadStep(Operation<FolioDownloadProgress> op)
    {
        int step = 0;
        FolioDownloadProgress.State downloadState = op.getProgress().getState();
        if (downloadState.ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal())
        {
            step = 0;
        }
        else if (downloadState.ordinal() > FolioDownloadProgress.State.DOWNLOADING.ordinal())
        {
            step = 2;
        }
        else
        {
            step = 1;
        }
        return step;
    }

    /**
     * The reverse of the type mapping in add, checked in order so the first matching class wins.
     * Sign-in and sign-out operations have no entry and get "".
     */
    private String getOperationType(Operation<?> op)
    {
        String type = "";
        if (op instanceof FolioDownload)
            type = TYPE_PROPERTY_DOWNLOAD;
        else if (op instanceof FolioUpdate)
            type = TYPE_PROPERTY_UPDATE;
        else if (op instanceof LoadPreview)
            type = TYPE_PROPERTY_PREVIEW;
        else if (op instanceof LibraryUpdate)
            type = TYPE_PROPERTY_LIB_UPDATE;
        else if (op instanceof ViewFolio)
            type = TYPE_PROPERTY_VIEW;
        else if (op instanceof FolioArchive)
            type = TYPE_PROPERTY_ARCHIVE;
        else if (op instanceof FolioPurchase)
            type = TYPE_PROPERTY_PURCHASE;
        else if (op instanceof GetFolioInfo)
            type = TYPE_PROPERTY_FOLIO_INFO;
        return type;
    }

    private static final int OPERATION_ERROR_GENERIC_ERROR = -900;

    private static final int OPERATION_ERROR_BAD_CREDENTIAL_ERROR = -150;

    /**
     * The same number as OPERATION_STATE_FAILED, so JavaScript sees -100 both as a failed state
     * and as the connection error code.
     */
    private static final int OPERATION_ERROR_INTERNET_CONNECTION_UNAVAILABLE = OPERATION_STATE_FAILED;

    /**
     * The same number as OPERATION_STATE_DELETE_REQUIRED, so a download failing verification
     * reports -300.
     */
    private static final int OPERATION_ERROR_DOWNLOAD_FAILED_VERIFICATION = OPERATION_STATE_DELETE_REQUIRED;

    private static final int OPERATION_ERROR_BAD_CONFIG = -400;

    private static final int OPERATION_ERROR_SPACE_NOT_ENOUGH = -500;

    private static final int OPERATION_ERROR_PURCHASE_FAILED = -210;

    private static final int OPERATION_ERROR_SERVER_ERROR = -110;

    private static final int OPERATION_ERROR_REDEMPTION_ERROR = -510;

    /**
     * An UnknownHostException is reported as a connection error (-100); every other non-viewer
     * throwable is reported as the generic error (-900).
     */
    private int getGenericErrorCode(Throwable throwable)
    {
        int errorCode = OPERATION_ERROR_INTERNET_CONNECTION_UNAVAILABLE;
        if (!(throwable instanceof UnknownHostException))
        {
            errorCode = OPERATION_ERROR_GENERIC_ERROR;
        }
        return errorCode;
    }

    /**
     * Branches are tested in order and the first match wins, so an exception that is an instance
     * of several listed classes gets the earliest one's code. Example: a FolioDownloadException
     * with NOT_ENOUGH_SPACE_TO_DOWNLOAD gives -500. Types that are not listed keep -900.
     */
    private int getErrorCode(ViewerException excep)
    {
        int errorCode = OPERATION_ERROR_GENERIC_ERROR;
        if (excep instanceof DistributionException)
        {
            // Within distribution errors, an invalid ticket is a credential error, a bad response
            // or an unexpected content type is a redemption error, and anything else is a server
            // error.
            if (excep.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
            {
                errorCode = OPERATION_ERROR_BAD_CREDENTIAL_ERROR;
            }
            else if ((excep.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE)
                    || (excep.getErrorCode() == ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE))
            {
                errorCode = OPERATION_ERROR_REDEMPTION_ERROR;
            }
            else
                errorCode = OPERATION_ERROR_SERVER_ERROR;
        }
        else if (excep instanceof FolioDownloadException)
        {
            // The switch is on the ViewerExceptionCode value. Storage-related codes all map to the
            // not-enough-space error, and both unsupported-version codes map to the bad-config
            // error.
            switch (excep.getErrorCode())
            {
            case DOWNLOAD_VERIFICATION_FAILED:
                errorCode = OPERATION_ERROR_DOWNLOAD_FAILED_VERIFICATION;
                break;
            case DOWNLOAD_COMPLETE_NOT_ACCEPTED:
                errorCode = OPERATION_ERROR_INTERNET_CONNECTION_UNAVAILABLE;
                break;
            case ENTITLEMENT_VERIFICATION_FAILED:
                errorCode = OPERATION_ERROR_BAD_CREDENTIAL_ERROR;
                break;
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
            case APP_VERSION_NOT_SUPPORTED:
                errorCode = OPERATION_ERROR_BAD_CONFIG;
                break;
            case EXTERNAL_STORAGE_ERROR:
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
            case SD_FILESYSTEM_ERROR:
                errorCode = OPERATION_ERROR_SPACE_NOT_ENOUGH;
                break;
            default:
                errorCode = OPERATION_ERROR_GENERIC_ERROR;
                break;
            }
        }
        else if (excep instanceof EntitlementException)
        {
            switch (excep.getErrorCode())
            {
            case INVALID_CREDENTIALS:
                errorCode = OPERATION_ERROR_BAD_CREDENTIAL_ERROR;
                break;
            default:
                errorCode = OPERATION_ERROR_GENERIC_ERROR;
                break;
            }
        }
        else if (excep instanceof ManifestRetrievalFailedException)
        {
            errorCode = OPERATION_ERROR_REDEMPTION_ERROR;
        }
        else if (excep instanceof MetadataRetrievalFailedException)
        {
            errorCode = OPERATION_ERROR_REDEMPTION_ERROR;
        }
        else if (excep instanceof NetworkUnavailableException)
        {
            errorCode = OPERATION_ERROR_INTERNET_CONNECTION_UNAVAILABLE;
        }
        else if (excep instanceof OperationException)
        {
            errorCode = OPERATION_ERROR_GENERIC_ERROR;
        }
        else if (excep instanceof PurchasingException)
        {
            errorCode = OPERATION_ERROR_PURCHASE_FAILED;
        }
        else if (excep instanceof SectionDownloadException)
        {
            errorCode = OPERATION_ERROR_REDEMPTION_ERROR;
        }
        else if (excep instanceof PartDownloadException)
        {
            errorCode = OPERATION_ERROR_REDEMPTION_ERROR;
        }

        return errorCode;
    }
}
