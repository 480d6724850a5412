/*
 * Keeps play state and volume for a playable content item without driving any media itself. Play,
 * pause and reset move between the three PlayState values, and each returns true and notifies the
 * single optional listener only when the state actually changes.
 */
package fr.evtara.journal.content.delegates;

import fr.evtara.journal.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {

	public ContentPlayDelegate(IPlayableContent playable) {
		_playable = playable;
		_volume = 1.0f;
	}

	@Override
	public boolean play() {
		// Returns true from RESET or PAUSED. A second play in a row returns false and sends no
		// notification.
		boolean noLongerReset = false;
		if (_state != PlayState.PLAYING) {
			_state = PlayState.PLAYING;
			if (_listener != null)
				_listener.onPlayStateChange(_playable, _state);
			noLongerReset = true;
		}

		return noLongerReset;
	}

	@Override
	public boolean pause() {
		boolean paused = false;
		// Pause applies only while playing; pausing from RESET returns false and stays RESET.
		if (_state == PlayState.PLAYING) {
			_state = PlayState.PAUSED;
			if (_listener != null)
				_listener.onPlayStateChange(_playable, _state);
			paused = true;
		}

		return paused;
	}

	@Override
	public boolean reset() {
		boolean hasReset = false;
		if (_state != PlayState.RESET) {
			_state = PlayState.RESET;
			if (_listener != null)
				_listener.onPlayStateChange(_playable, _state);
			hasReset = true;
		}

		return hasReset;
	}

	@Override
	public PlayState getPlayState() {
		return _state;
	}

	@Override
	public void setOnPlayStateChangedListener(
			OnPlayStateChangedListener listener) {
		_listener = listener;
	}

	@Override
	public boolean changeVolume(float volume) {
		// The range check runs before the comparison: 1.5 throws, while 0.5 after the initial 1.0
		// returns true.
		if (volume < 0 || volume > 1) {
			throw new IllegalArgumentException(
					"Volume must fall within the range of 0 and 1 inclusive.");
		}

		boolean volumeChanged = false;
		if (_volume != volume) {
			_volume = volume;
			volumeChanged = true;
		}

		return volumeChanged;
	}

	@Override
	public float getVolume() {
		return _volume;
	}

	@Override
	public void release() {
		if (_state == PlayState.PLAYING) {
		}
	}

	private final IPlayableContent _playable;

	/**
	 * Starts in RESET, and the volume starts at 1.0 from the constructor.
	 */
	private IPlayable.PlayState _state = PlayState.RESET;
	private OnPlayStateChangedListener _listener;
	private float _volume;
}
