package fr.evtara.journal.jsapi;

import com.google.common.base.Strings;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Base for a named native service that several mediators can share. The first activate call runs
 * onActivate, and later calls only rebuild the init JSON. sendUpdate pushes a JSON update to each
 * mediator that has activated the service, under a path that starts with the service name.
 */
public abstract class JsApiService {

    protected abstract JSONObject getInitJson();
    
	protected boolean _active = false;

    /**
     * Weak keys let a discarded mediator be collected without unregistering it. The synchronized
     * wrapper guards concurrent add and copy.
     */
    protected Set<JsApiMediator> _mediators = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<JsApiMediator, Boolean>()));

    abstract public String getName();

    public JSONObject onActivate() {
    	return getInitJson();
    }
    
    public JSONObject activate(JsApiMediator mediator) {
        _mediators.add(mediator);
        JSONObject init = null; 
        // Limits onActivate, where subclasses register their signal handlers, to one run however
        // many mediators activate the service.
        if (_active == false) {
            _active = true;
            init = onActivate();
        }
    	else {
            init = getInitJson();
    	}
        return init;
    }

    public void processAction(JsApiAction action) {
    	if (action.action.equals("add") == true) {
    		add(action);
    	}
    	else if (action.action.equals("call") == true) {
    		call(action);
    	}
    	else {
    		DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
    	}
    }

    protected void add(JsApiAction action) {
    	
    }

    protected void call(JsApiAction action) {
    	
    }

	protected void sendUpdate(JSONObject json) {
    	this.sendUpdate(json, null);
    }

    protected void sendUpdate(JSONObject json, String additionalPath) {
    	if (_active == true) {
			String path = getName();
	    	if (Strings.isNullOrEmpty(additionalPath) == false) {
	            // For example, readingService plus currentFolio gives readingService.currentFolio.
	            path += "." + additionalPath;
	    	}
	    	// Loops over a copy, so mediators added during the loop do not disturb it.
	    	for (JsApiMediator mediator: _mediators.toArray(new JsApiMediator[0])) {
	    		mediator.sendJsonUpdate(json, path);
	    	}
    	}
	}
}
