package fr.evtara.journal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.persistence.UpgradeHelper;
import fr.evtara.journal.utils.Version;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the process-wide statics (application, context, foreground activity) and the Dagger object
 * graph that components inject from.
 */
public class MainApplication extends Application {
	private static MainApplication _application;
	private static Context _context;
	private static Activity _currentActivity;
	private ObjectGraph _graph;
	
	/**
	 * The LATEST version of the folio viewer
	 */
	public final static Version VIEWER_VERSION = new Version(32,
																													 4,
																													 0);


	/**
	 * The MINIMUM folio format version that can be parsed
	 */
	public final static Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1,
																																						 7);

  @Override
  public void onCreate() {
    // Statics are set before init(), so code run during graph creation and the viewer upgrade can
    // already call getAppContext() and getApplication().
    MainApplication._context = getApplicationContext();
    _application = this;
    init();
    super.onCreate();
  }

	/**
	 * Additional initialization may be done here when
	 * required by subclasses. Just override, do whatever,
	 * and be sure to call the parent version of init().
	 */
	protected void init() {
		// setup dependency injection:
		this._graph = ObjectGraph.create(getModules().toArray());
		// Fills the static fields listed by the modules; this must follow graph creation and come
		// before anything reads those statics.
		this._graph.injectStatics();

		UpgradeHelper upgradeHelper = getApplicationGraph().get(UpgradeHelper.class);
		// The viewer upgrade runs synchronously at startup, before super.onCreate().
		upgradeHelper.upgradeViewer();
	}

	/**
	 * A list of modules to use for the application. Subclasses can override this
	 * method to provide additional modules provided they call super.getModules().
	 * 
	 * @return The modules to use for the application
	 */
	protected List<Object> getModules() {
		// Arrays.asList returns a fixed-size list, so an override must copy it into a new list
		// before adding its own modules.
		return Arrays.asList((Object) new ApplicationModule(this));
	}


	/**
	 * Retrieve a global context where one is required.
	 * @return The context to use
	 */
	public static Context getAppContext() {
		return _context;
	}
	
	/**
	 * Get the current foreground activity
	 * 
	 * @return The current foreground activity or null if none
	 */
	public static Activity getCurrentActivity() {
		// Null until an activity is set, then holds whatever was set last.
		return _currentActivity;
	}

	/**
	 * Set the current foreground activity
	 * 
	 * @param activity The activity to set as the current one 
	 */
	public static void setCurrentActivity(Activity activity) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
		
		MainApplication._currentActivity = activity;
	}
	
	public static MainApplication getApplication() {
		return _application;
	}
	
	/**
	 * A wrapper method to get a resource string.
	 */
	public static String getResourceString(final int id) {
		// Valid only after onCreate has run; before that getAppContext() returns null.
		return MainApplication.getAppContext().getResources().getString(id);
	}

	public ObjectGraph getApplicationGraph() {
		// Null until init() has created the graph.
		return _graph;
	}
}
