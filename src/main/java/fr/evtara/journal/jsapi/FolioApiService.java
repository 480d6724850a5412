/*
 * Turns Folio model changes into JSON updates for JavaScript. init creates two signal handlers.
 * addFolioSignals and removeFolioSignals attach them to, or detach them from, a folio's change
 * signal and its current-operations add and remove signals, so init must run before either.
 * Changes are mapped through FOLIO_PROP_NAME_MAP and getFolioJsonValue, which derives computed
 * values such as state, price and entitlement codes. The result goes to the subclass's
 * sendFolioUpdate. getFolioJson uses the same mapping to describe a whole folio.
 */
package fr.evtara.journal.jsapi;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.BaseFolioDownload;
import fr.evtara.journal.library.operation.FolioArchive;
import fr.evtara.journal.library.operation.FolioPurchase;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationOwner;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FolioApiService extends JsApiService
{
    /**
     * A change to any of these properties makes onFolioChanged resend the combined "state" code,
     * because getFolioState reads each of them.
     */
    protected static final List<String> FOLIO_STATE_PROPERTIES = Arrays.asList(new String[] { "currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase" });

    /**
     * Maps model property names to the keys sent to JavaScript. For example, "canDownload" is sent
     * as "isDownloadable" and "isFree" as "broker". A property missing here is never sent under
     * its own key, and getFolioJson emits exactly these keys.
     */
    protected static final Map<String, String> FOLIO_PROP_NAME_MAP = new HashMap<String, String>()
    {{
            put("id", "id");
            put("downloadSize", "downloadSize");
            put("magazineTitle", "title");
            put("canDownload", "isDownloadable");
            put("isViewable", "isViewable");
            put("canArchive", "isArchivable");
            put("canUpdate", "isUpdatable");
            put("productId", "productId");
            put("folioNumber", "folioNumber");
            put("date", "publicationDate");
            put("description", "folioDescription");
            put("price", "price");
            put("filter", "filter");
            put("targetDimensions", "targetDimensions");
            put("canPurchase", "isPurchasable");
            put("entitlementType", "entitlementType");
            put("hasSections", "hasSections");
            put("isFree", "broker");
            put("isCompatible", "isCompatible");
            put("state", "state");
            put("currentTransactions", "currentTransactions");
            put("isThirdPartyEntitled", "isThirdPartyEntitled");
            put("storeDescription", "description");
    }};

    /**
     * Both stay null until init runs. The same instances must be passed to add and remove, or
     * removeFolioSignals cannot detach them.
     */
    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
    private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

    protected void init()
    {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
        {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes)
            {
                onFolioChanged(changes);
            }
        };

        _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>()
        {
            @Override
            public void onDispatch(List<Operation<?>> changes)
            {
                onFolioCurrentOperationsChanged(changes);
            }
        };
    }

    /**
     * Builds one update from a batch of changes, taking the folio from the first change, so a
     * batch is expected to concern one folio. For example, a batch with only canPurchase on a
     * folio that is neither installed nor downloadable yields {"isPurchasable": true, "state":
     * 100}. State is read from the folio, not from the new values. An empty batch sends nothing.
     */
    protected void onFolioChanged(List<PropertyChange<Folio>> changes)
    {
        try
        {
            JSONObject changedJson = new JSONObject();
            Folio folio = null;
            boolean stateChanged = false;

            for(PropertyChange<Folio> change : changes)
            {
                if(folio == null)
                {
                    folio = change.getChangedObject();
                }

                String articleProperty = FOLIO_PROP_NAME_MAP.get(change.getPropertyName());
                // Computed properties such as price, state, entitlementType, isFree and
                // hasSections ignore the new value and are re-derived from the folio.
                Object obj = getFolioJsonValue(folio, change.getPropertyName(), change.getNewValue());

                // Null values are skipped, because JSONObject.put with null removes the key
                // instead of storing it.
                if(articleProperty != null && obj != null)
                {
                    changedJson.put(articleProperty, obj);
                }

                if(FOLIO_STATE_PROPERTIES.contains(change.getPropertyName()))
                {
                    stateChanged = true;
                }

                // isThirdPartyEntitled is derived from the entitlement type, so it is resent
                // whenever that type changes.
                if("entitlementType".equals(change.getPropertyName()))
                {
                    changedJson.put("isThirdPartyEntitled", getFolioJsonValue(folio, "isThirdPartyEntitled", null));
                }

                // Both price and entitlementType can depend on isFree, so a change to it refreshes
                // both.
                if("isFree".equals(change.getPropertyName()))
                {
                    changedJson.put("price", getFolioJsonValue(folio, "price", null));
                    changedJson.put("entitlementType", getFolioJsonValue(folio, "entitlementType", null));
                }
            }

            if(stateChanged)
            {
                // While an archive runs, getFolioState returns null, and this put then leaves no
                // state in the update.
                changedJson.put("state", getFolioState(folio));
            }

            if(folio != null && changedJson.length() > 0)
            {
                sendFolioUpdate(changedJson, folio);
            }
        }
        catch(JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    /**
     * Sends the complete list of current operation keys, not only the added or removed ones. The
     * owner comes from the first operation, and empty lists or owners that are not folios are
     * ignored.
     */
    protected void onFolioCurrentOperationsChanged(List<Operation<?>> changes)
    {
        if(changes.size() > 0)
        {
            OperationOwner operationOwner = changes.get(0).getOwner();

            if(operationOwner instanceof Folio)
            {
                Folio folio = (Folio)operationOwner;
                JSONArray array = new JSONArray();

                for(String key : folio.getCurrentOperations().keySet())
                {
                    array.put(key);
                }

                JSONObject changedJson = new JSONObject();

                try
                {
                    changedJson.put("currentTransactions", array);
                    sendFolioUpdate(changedJson, folio);
                }
                catch (JSONException ex)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
                }
            }
        }
    }

    /**
     * Null folios are ignored. One handler listens to both the add and the remove signal, so
     * either kind of change resends the operation list.
     */
    protected void addFolioSignals(Folio folio)
    {
        if(folio != null)
        {
            folio.getChangedSignal().add(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
        }
    }

    protected void removeFolioSignals(Folio folio)
    {
        if(folio != null)
        {
            folio.getChangedSignal().remove(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);

        }
    }

    /**
     * Every mapped key takes its value from the folio alone, since null is passed as the value.
     * Keys whose value is null drop out through put.
     */
    protected JSONObject getFolioJson(Folio folio)
            throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("type", "Folio");

        for (Map.Entry<String, String> entry : FOLIO_PROP_NAME_MAP.entrySet())
        {
            Object obj = getFolioJsonValue(folio, entry.getKey(), null);
            json.put(entry.getValue(), obj);
        }

        return json;
    }

    protected String getFolioBroker(Folio folio)
    {
        return folio.isFree() ? "noChargeStore" : "appleStore";
    }

    /**
     * Combines the running operation and the folio flags into one code. A download gives 201, a
     * purchase 101, and an archive null. Any other case falls to the flags, checked in order:
     * installed 1000, downloadable 200, purchasable 100, otherwise 50. For example, a folio that
     * can both download and purchase gets 200.
     */
    protected Integer getFolioState(Folio folio)
    {
        Operation<?> currentOperation = folio.getCurrentStateChangingOperation();

        //if currently downloading, consider purchased and downloading
        Integer currentState = 0;

        if(currentOperation != null)
        {
            if(currentOperation instanceof BaseFolioDownload)
            {
                currentState = 201;
            }
            else if(currentOperation instanceof FolioPurchase)
            {
                currentState = 101;
            }
            else if(currentOperation instanceof FolioArchive)
            {
                return null;
            }
        }

        // An operation of any other type also lands here and is treated like no operation.
        if(currentState == 0)
        {
            if(folio.isInstalled())
            {
                currentState = 1000;
            }
            else if(folio.canDownload())
            {
                currentState = 200;
            }
            else if(folio.canPurchase())
            {
                currentState = 100;
            }
            else
            {
                currentState = 50;
            }
        }

        return currentState;
    }

    /**
     * Maps the entitlement string, case-sensitively: free 1, receipt 2, subscription 3, integrator
     * 4, promotion 5. Any other non-empty string gives 0. A null or empty type gives 1 for free
     * folios and 0 otherwise.
     */
    protected int getFolioEntitlementType(Folio folio)
    {
        final String entitlementType = folio.getEntitlementType();

        if(!Strings.isNullOrEmpty(entitlementType))
        {
            if(entitlementType.equals("free"))
            {
                return 1;
            }
            else  if(entitlementType.equals("receipt"))
            {
                return 2;
            }
            else  if(entitlementType.equals("subscription"))
            {
                return 3;
            }
            else  if(entitlementType.equals("integrator"))
            {
                return 4;
            }
            else  if(entitlementType.equals("promotion"))
            {
                return 5;
            }
        }else if(folio.isFree())
        {
            return 1;
        }

        return 0;
    }

    protected String getFolioPrice(Folio folio)
    {
        return folio.isFree() ? MainApplication.getAppContext().getResources().getString(R.string.free_subscription) : folio.getPrice();
    }

    /**
     * For plain properties, a non-null value argument wins and null falls back to the folio
     * getter, which lets onFolioChanged pass new values while getFolioJson passes null. Unknown
     * names return null.
     */
    protected Object getFolioJsonValue(Folio folio, String propertyName, Object value)
            {
        if (propertyName.equals ("id")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getId();
        }
        else if (propertyName.equals ("downloadSize")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getDownloadSize();
        }
        else if (propertyName.equals ("magazineTitle")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getMagazineTitle();
        }
        else if (propertyName.equals ("canDownload")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.canDownload();
        }
        else if (propertyName.equals ("isViewable")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.isViewable();
        }
        else if (propertyName.equals ("canArchive")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.canArchive();
        }
        else if (propertyName.equals ("canUpdate")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.canUpdate();
        }
        else if (propertyName.equals ("canPurchase")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.canPurchase();
        }
        else if (propertyName.equals ("productId")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getProductId();
        }
        else if (propertyName.equals ("folioNumber")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getFolioNumber();
        }
        else if (propertyName.equals ("date")) //$NON-NLS-1$
        {
            // Dates are sent as epoch milliseconds. A value that is not a Date is ignored in
            // favour of the folio's own date, or null if it has none.
            if(value != null && value instanceof Date)
            {
                value = ((Date)value).getTime();
            }else
            {
                value = folio.getDate() != null ? folio.getDate().getTime() : null;
            }
        }
        else if (propertyName.equals ("description")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getDescription();
        }
        else if (propertyName.equals ("filter")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getFilter();
        }
        else if (propertyName.equals ("targetDimensions")) //$NON-NLS-1$
        {
            // A non-null value passes through as it is, while the folio's own dimensions are
            // converted with toString.
            if(value == null)
            {
                value =  folio.getTargetDimensions() == null ? null : folio.getTargetDimensions().toString();
            }
        }
        else if (propertyName.equals ("isCompatible")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.isCompatible();
        }
        else if (propertyName.equals ("hasSections")) //$NON-NLS-1$
        {
            value = false;
        }
        else if (propertyName.equals ("isFree")) //$NON-NLS-1$
        {
            value = getFolioBroker(folio);
        }
        else if (propertyName.equals ("price")) //$NON-NLS-1$
        {
            value = getFolioPrice(folio);
        }
        else if (propertyName.equals ("entitlementType")) //$NON-NLS-1$
        {
            value = getFolioEntitlementType(folio);
        }
        else if (propertyName.equals ("state")) //$NON-NLS-1$
        {
            value = getFolioState(folio);
        }
        else if (propertyName.equals ("currentTransactions")) //$NON-NLS-1$
        {
            value = new JSONArray();

            for(String key : folio.getCurrentOperations().keySet())
            {
                ((JSONArray)value).put(key);
            }
        }
        else if (propertyName.equals ("isThirdPartyEntitled")) //$NON-NLS-1$
        {
            // True only for the exact string "integrator".
            value = "integrator".equals(folio.getEntitlementType());
        }
        else if (propertyName.equals ("storeDescription")) //$NON-NLS-1$
        {
            value = value != null ? value : folio.getStoreDescription();
        }
        else
        {
            value = null;
        }

        return value;
    }

    /**
     * Subclasses decide how an update reaches JavaScript; folio identifies which folio it
     * describes.
     */
    protected abstract void sendFolioUpdate(JSONObject update, Folio folio)
            throws JSONException;
}
