package fr.evtara.journal.content.overlays.binding;

import android.view.View;

import com.google.common.base.Objects;

import fr.evtara.journal.foliomodel.BindableOverlay;
import fr.evtara.journal.foliomodel.IOverlayBinding;
import fr.evtara.journal.foliomodel.MatchOverlayBinding;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the views of the current folio's overlays by article and overlay id, so that actions can
 * find their targets. An event of a bindable overlay schedules the actions of its
 * OnEventOverlayBinding entries for that event, and a property change is matched against every
 * MatchOverlayBinding that watches the overlay. Registering the same view again changes nothing.
 */
@Singleton
public class OverlayBindingActionService {
	/**
	 * Tasks beyond this many wait in the scheduler's queue.
	 */
	private static final int MAX_SIMULTANEOUS_TASKS = 8;

	private final OverlayActionTaskScheduler _scheduler;
	private final Map<Article, Map<String, View>> _overlays = new HashMap<Article, Map<String, View>>();

	/**
	 * The last value of each property, by article, then by overlay id and property name.
	 */
	private final Map<Article, Map<String, String>> _properties = new HashMap<Article, Map<String, String>>();

	private Folio _currentFolio = null;

	// Signals hold their handlers weakly, so these fields keep them alive.
	private final Signal.Handler<IBindableOverlayView.Event> _eventHandler = new Signal.Handler<IBindableOverlayView.Event>() {
		@Override
		public void onDispatch(IBindableOverlayView.Event event) {
			handleEvent(event);
		}
	};

	private final Signal.Handler<IBindableOverlayView.PropertyChange> _propertyChangeHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
		@Override
		public void onDispatch(IBindableOverlayView.PropertyChange change) {
			handlePropertyChange(change);
		}
	};

	@Inject
	public OverlayBindingActionService(BackgroundExecutor executor) {
		_scheduler = new OverlayActionTaskScheduler(executor, MAX_SIMULTANEOUS_TASKS);
	}

	/**
	 * A different folio cancels every task and forgets every overlay and property.
	 */
	public synchronized void setCurrentFolio(Folio folio) {
		if (folio != _currentFolio) {
			_currentFolio = folio;
			_scheduler.cancelAll();
			for (Map<String, View> views : new ArrayList<Map<String, View>>(_overlays.values())) {
				for (View view : new ArrayList<View>(views.values())) {
					if (view instanceof IBindableOverlayView) {
						unbind((IBindableOverlayView) view);
					}
				}
			}
			_overlays.clear();
			_properties.clear();
		}
	}

	public synchronized void registerOverlay(Article article, Overlay overlay, View view) {
		Map<String, View> views = _overlays.get(article);
		if (views == null) {
			views = new HashMap<String, View>();
			_overlays.put(article, views);
		}

		View previous = views.put(overlay.id, view);
		if (previous != view) {
			if (previous instanceof IBindableOverlayView) {
				unbind((IBindableOverlayView) previous);
			}

			if (view instanceof IBindableOverlayView) {
				IBindableOverlayView bindable = (IBindableOverlayView) view;
				bindable.getEventSignal().add(_eventHandler);
				bindable.getPropertyChangeSignal().add(_propertyChangeHandler);
				applyMatches(bindable);
				bindable.registerChildrenForBinding(this);
			}
		}
	}

	/**
	 * Also cancels the tasks that the overlay's events started.
	 */
	public synchronized void unregisterOverlay(Article article, Overlay overlay) {
		Map<String, View> views = _overlays.get(article);
		View view = views != null ? views.remove(overlay.id) : null;
		if (view != null) {
			_scheduler.cancelTasksById(taskId(article, overlay.id));
			if (view instanceof IBindableOverlayView) {
				unbind((IBindableOverlayView) view);
			}
		}
	}

	public synchronized View getOverlayById(Article article, String id) {
		Map<String, View> views = _overlays.get(article);
		return views != null ? views.get(id) : null;
	}

	private void unbind(IBindableOverlayView view) {
		view.getEventSignal().remove(_eventHandler);
		view.getPropertyChangeSignal().remove(_propertyChangeHandler);
		view.unregisterChildrenForBinding(this);
	}

	/**
	 * A new event of a type cancels the tasks still running from the overlay's last event of that
	 * type, so that repeated taps restart its actions instead of stacking them. It takes no lock
	 * of this service, since building a task may reach other services.
	 */
	private void handleEvent(IBindableOverlayView.Event event) {
		Overlay overlay = event.view.getData();
		if (overlay instanceof BindableOverlay) {
			String taskId = taskId(event.view.getArticle(), overlay.id);
			_scheduler.cancelTasksByIdAndEventType(taskId, event.type);

			for (IOverlayBinding binding : ((BindableOverlay) overlay).bindings) {
				if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) binding).type == event.type) {
					Runnable task = OverlayActionTasks.createTaskForAction(((OnEventOverlayBinding) binding).action, event.view, overlay.id, event.type, this);
					if (task != null) {
						_scheduler.schedule(task, taskId, event.type);
					}
				}
			}
		}
	}

	private synchronized void handlePropertyChange(IBindableOverlayView.PropertyChange change) {
		Article article = change.view.getArticle();
		Map<String, String> properties = _properties.get(article);
		if (properties == null) {
			properties = new HashMap<String, String>();
			_properties.put(article, properties);
		}
		properties.put(propertyKey(change.view.getData().id, change.name), change.value);

		Map<String, View> views = _overlays.get(article);
		if (views != null) {
			for (View view : views.values()) {
				if (view instanceof IBindableOverlayView) {
					applyMatches((IBindableOverlayView) view);
				}
			}
		}
	}

	/**
	 * Hands the view each of its match bindings whose watched property has a known value.
	 */
	private void applyMatches(IBindableOverlayView view) {
		Map<String, String> properties = _properties.get(view.getArticle());
		if (properties != null && view.getData() instanceof BindableOverlay) {
			for (IOverlayBinding binding : ((BindableOverlay) view.getData()).bindings) {
				if (binding instanceof MatchOverlayBinding) {
					MatchOverlayBinding match = (MatchOverlayBinding) binding;
					String key = propertyKey(match.target, match.attributeToMatch);
					if (properties.containsKey(key)) {
						view.handleMatch(match, Objects.equal(match.valueToMatch, properties.get(key)));
					}
				}
			}
		}
	}

	private static String propertyKey(String overlayId, String name) {
		return overlayId + "#" + name;
	}

	/**
	 * Overlay ids are unique within an article only.
	 */
	private static String taskId(Article article, String overlayId) {
		return article.getId() + "/" + overlayId;
	}
}
