package fr.evtara.journal.content.overlays;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import fr.evtara.journal.folioview.FolioActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test support: the sample folio of src/test/resources/overlayfolio, whose page holds an overlay
 * of each kind, open in the reader, with the user's taps on its overlays.
 */
class OverlayFolio {
	static final File ARTICLE = new File("src/test/resources/overlayfolio/overlays").getAbsoluteFile();

	final ActivityController<FolioActivity> controller;
	final FolioActivity activity;

	OverlayFolio() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		intent.putExtra("folio_dir", ARTICLE.getParent());
		controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
		activity = controller.get();
		settle();
	}

	/** The shown view of the overlay, or else its hidden one. */
	View overlay(String id) {
		View found = find(activity.getWindow().getDecorView(), id);
		if (found == null) {
			throw new AssertionError("No view of overlay " + id);
		}
		return found;
	}

	/** The view the overlay of that automation description is shown in. */
	View described(String description) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		if (found.size() != 1) {
			throw new AssertionError(found.size() + " views described as " + description);
		}
		return found.get(0);
	}

	private static View find(View view, String id) {
		View found = null;
		if (view instanceof IOverlayView && id.equals(((IOverlayView) view).getData().id)) {
			found = view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount() && (found == null || !found.isShown()); i++) {
				View child = find(((ViewGroup) view).getChildAt(i), id);
				if (child != null && (found == null || child.isShown())) {
					found = child;
				}
			}
		}
		return found;
	}

	/** A tap at the centre of the view, as the screen delivers it to the reader. */
	void tap(View view) {
		Rect bounds = new Rect();
		view.getGlobalVisibleRect(bounds);
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0));
	}

	/** A drag of one finger from the centre of the view, by dx and dy screen pixels. */
	void drag(View view, float dx, float dy) {
		Rect bounds = new Rect();
		view.getGlobalVisibleRect(bounds);
		float x = bounds.exactCenterX();
		float y = bounds.exactCenterY();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/**
	 * A pinch: one finger held in the view, the other moved from spanFrom to spanTo pixels to its
	 * right.
	 */
	void pinch(View view, float spanFrom, float spanTo) {
		Rect bounds = new Rect();
		view.getGlobalVisibleRect(bounds);
		float x = bounds.exactCenterX();
		float y = bounds.exactCenterY();
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { finger(0), finger(1) };
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, fingers, at(x, y), 0, 0, 1, 1, 0, 0, 0, 0));
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, fingers, at(x, y, x + spanFrom, y), 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			float span = spanFrom + (spanTo - spanFrom) * i / 10;
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, fingers, at(x, y, x + span, y), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | second, 2, fingers, at(x, y, x + spanTo, y), 0, 0, 1, 1, 0, 0, 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, fingers, at(x, y), 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static MotionEvent.PointerProperties finger(int id) {
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		finger.id = id;
		finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
		return finger;
	}

	private static MotionEvent.PointerCoords[] at(float... xy) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return coords;
	}

	/** Runs the main looper past the tap timeout, while background work goes on. */
	void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
