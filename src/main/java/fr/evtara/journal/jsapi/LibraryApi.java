package fr.evtara.journal.jsapi;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the library's folio collection to JavaScript as libraryService. On first activation it
 * creates add and remove handlers, hooks them to the model's folio map, and registers signals for
 * each folio already present. The init JSON carries the full folio list; later additions, removals
 * and per-folio changes go out as updates under folioMap paths. As a singleton, one instance
 * serves every mediator.
 */
@Singleton
public class LibraryApi extends FolioApiService {
	
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
	private Signal.Handler<List<Folio>> _folioAddedHandler = null;
	private LibraryModel _libraryModel = null;

	@Inject
	LibraryApi(LibraryModel libraryModel) {
		super();
		_libraryModel = libraryModel;
	}
	
	@Override
	public String getName() {
		return "libraryService";
	}

    @Override
    public JSONObject onActivate() {
    	// The handlers are created in init(), so this call must come before they are added to the
    	// map's signals.
    	init();
    	SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
    	// With no folio map yet, no handlers are registered and the init list is empty.
    	if (folioMap != null) {
			folioMap.getAddSignal().add(_folioAddedHandler);
			folioMap.getRemoveSignal().add(_folioRemovedHandler);
	    	for(Folio folio: folioMap.values()) {
	    		addFolioSignals(folio);
	    	}
    	}
    	return super.onActivate();
    }

	@Override
	protected JSONObject getInitJson() {
		JSONObject initObject = null;
		try {
			JSONObject json = initObject = new JSONObject();
			json.put("path", getName());

			JSONObject update = new JSONObject();
			JSONArray folioMapJson = new JSONArray();
			SignalingMap<String, Folio> folios = _libraryModel.getFolios();
			// Loops over a clone, so changes to the live map during the loop do not affect it. The
			// result looks like {path: libraryService, update: {folioMap: [...]}}.
			Map<String, Folio> folioMap = folios != null ? folios.clone() : null;
			if (folioMap != null) {
				for(Folio folio: folioMap.values()) {
					folioMapJson.put(getFolioJson(folio));
				}
			}
			update.put("folioMap", folioMapJson);

			json.put("update", update);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			// The mediator skips a null init object, so this service then sends no initial state.
			initObject = null;
		}
		return initObject;
	}

    @Override
	protected void init() {
    	super.init();
    	_folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
            	onFolioAdded(folios);
            }
        };
    	_folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
        		onFolioRemoved(folios);
            }
        };
	}

    @Override
    protected void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException {
    	JSONObject wrapper = new JSONObject();
    	wrapper.put("update", json);
		// For a folio with id abc, the path becomes libraryService.folioMap['abc'].
		sendUpdate(wrapper, "folioMap['"+folio.getId()+"']");
    }

	private void sendFolioMapUpdate(JSONObject json) throws JSONException {
		sendUpdate(json, "folioMap");
    }

	private void onFolioAdded(List<Folio> folios) {
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
	
			for(Folio folio: folios) {
				// Registers each new folio's signals before listing it. A JSON failure on any
				// folio drops the whole batch.
				addFolioSignals(folio);
				array.put(getFolioJson(folio));
			}
			json.put("add", array);
			sendFolioMapUpdate(json);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	private void onFolioRemoved(List<Folio> folios) {
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
	
			for(Folio folio: folios) {
				removeFolioSignals(folio);
				// Removals send ids only, as {remove: [id, ...]}.
				array.put(folio.getId());
			}
			json.put("remove", array);
			sendFolioMapUpdate(json);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

}
