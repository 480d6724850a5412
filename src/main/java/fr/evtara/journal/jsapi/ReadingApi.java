package fr.evtara.journal.jsapi;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the folio currently open in the viewer to JavaScript as readingService. On first
 * activation it creates a change handler, registers signals on the current folio, and listens for
 * the current folio changing. Each change moves the folio signals to the new folio and sends its
 * full JSON, while per-folio updates go under readingService.currentFolio.
 */
@Singleton
public class ReadingApi extends FolioApiService {

	private FolioViewModel _folioViewModel;
	private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

	@Inject
	public ReadingApi(FolioViewModel folioViewModel) {
		super();
		_folioViewModel = folioViewModel;
	}
	
	@Override
	public String getName() {
		return "readingService";
	}

    @Override
	protected JSONObject getInitJson() {
		JSONObject update = null;
		try {
			// Produces {path: readingService, update: {currentFolio: ...}}. On a JSON failure it
			// returns null, and the mediator skips this service.
			update = getFolioUpdateJson(getCurrentFolio());
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
		return update;
	}

    @Override
    public JSONObject onActivate() {
    	init();
    	addFolioSignals(getCurrentFolio());
    	_folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
    	return super.onActivate();
    }

	@Override
    protected void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException {
		JSONObject wrapper = new JSONObject();
		wrapper.put("update", json);
		// Every per-folio update targets readingService.currentFolio, whichever folio it came
		// from.
		sendUpdate(wrapper, "currentFolio");
	}

	@Override
	protected void init() {
		super.init();
		_currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> event) {
            	onCurrentFolioChanged(event.getOldValue(), event.getNewValue());
            }
        };
	}

	private Folio getCurrentFolio() {
		return _folioViewModel.getCurrentFolio();
	}

	private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio) {
		// Signals come off the old folio before they go on the new one. A null new folio sends
		// nothing, so JavaScript keeps the previous value.
		removeFolioSignals(oldFolio);
		if (newFolio != null) {
			addFolioSignals(newFolio);
			try {
				JSONObject update = this.getFolioUpdateJson(newFolio);
				// No extra path is given, so the update goes under the plain path readingService.
				sendUpdate(update);
			} catch (JSONException e) {
				DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			}
		}
	}

	private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("path", getName());

		JSONObject update = new JSONObject();
		update.put("currentFolio", getFolioJson(folio));

		json.put("update", update);
		return json;
	}
}
