package fr.evtara.journal.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

/**
 * Worker thread for the MuPdfLibrary class
 */
public class MuPdfWorkerThread extends Thread
{
	// ---------------------------------------------------------------------------------------------
	// Private instance variables
	// ---------------------------------------------------------------------------------------------

	private Handler _handler = null;
	private boolean _ready = false;
	private Object _readySignal = null;
	
	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * @param readySignal object to signal when the thread is ready to accept requests
	 */
	public MuPdfWorkerThread(Object readySignal) {
		_readySignal = readySignal;
	}

	// ---------------------------------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------------------------------
	/**
	 * Returns whether the thread is ready to accept new messages 
	 */
	public synchronized boolean isReady() {
		return _ready;
	}
	
	/**
	 * Posts a message to the queue
	 */
	public synchronized void post(Runnable work) {
		// Posts made before run() creates the handler are logged and dropped, not queued.
		if (_handler == null) {
			DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
		}
		else {
			Message msg = _handler.obtainMessage();
			msg.what = 0;
			msg.obj = work;
			_handler.sendMessage(msg);
		}
	}

	public void run() {
		setName("MuPdfWorkerThread");
		// The Handler below binds to this thread's Looper, so the Looper must be prepared first.
		Looper.prepare();

		_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					// Every message carries a Runnable; work runs one item at a time, in post
					// order.
					case 0:
						((Runnable)msg.obj).run();
						break;
					default:
						break;
				}
			}
		};
	
		// Set only after the handler exists, so a waiter that sees true can post.
		_ready = true;
		synchronized(_readySignal) {
			_readySignal.notify();
		}
		
		// Blocks for the rest of the thread's life; nothing here quits the loop.
		Looper.loop();
	}
}
