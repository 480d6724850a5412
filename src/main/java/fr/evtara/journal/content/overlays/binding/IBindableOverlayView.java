/*
 * Contract for an overlay view that binding code can drive: it exposes signals carrying Event and
 * PropertyChange records, applies match results, and hands its children to an action service.
 */
package fr.evtara.journal.content.overlays.binding;

import fr.evtara.journal.content.overlays.IOverlayView;
import fr.evtara.journal.foliomodel.MatchOverlayBinding;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
	Signal<Event> getEventSignal();
	Signal<PropertyChange> getPropertyChangeSignal();
	
	void handleMatch(MatchOverlayBinding match, boolean matched);

	void registerChildrenForBinding(OverlayBindingActionService bindingRegistrator);
	void unregisterChildrenForBinding(OverlayBindingActionService bindingRegistrator);
	
	final class Event {
		public IBindableOverlayView view;
		public OnEventOverlayBinding.Type type;
	}
	
	/**
	 * Mutable payload naming the view plus the changed property's name and new value, both as
	 * strings.
	 */
	final class PropertyChange {
		public IBindableOverlayView view;
		public String name;
		public String value;
	}

}
