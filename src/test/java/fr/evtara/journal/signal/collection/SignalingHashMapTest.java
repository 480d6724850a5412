package fr.evtara.journal.signal.collection;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import fr.evtara.journal.signal.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A SignalingHashMap dispatches the values added and removed by each change, once per change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignalingHashMapTest {
	private final List<String> _events = new ArrayList<String>();
	private final Signal.Handler<List<String>> _added = new Signal.Handler<List<String>>() {
		@Override
		public void onDispatch(List<String> values) {
			_events.add("+" + values);
		}
	};
	private final Signal.Handler<List<String>> _removed = new Signal.Handler<List<String>>() {
		@Override
		public void onDispatch(List<String> values) {
			_events.add("-" + values);
		}
	};

	@Test
	public void dispatchesAddedAndRemovedValues() {
		SignalingHashMap<String, String> map = new SignalingHashMap<String, String>();
		map.getAddSignal().add(_added);
		map.getRemoveSignal().add(_removed);

		map.put("a", "A");
		map.put("a", "A");
		map.put("a", "A2");
		Map<String, String> more = new HashMap<String, String>();
		more.put("b", "B");
		map.putAll(more);
		map.remove("a");
		map.remove("missing");
		map.put("c", "C");
		map.removeAll(Arrays.asList("b", "c", "missing"));

		assertEquals(Arrays.asList("+[A]", "-[A]", "+[A2]", "+[B]", "-[A2]", "+[C]", "-[B, C]"), _events);
		assertEquals(0, map.size());
	}
}
