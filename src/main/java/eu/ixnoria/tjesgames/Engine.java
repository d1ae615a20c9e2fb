package eu.ixnoria.tjesgames;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.TablebasesEntry;
import eu.ixnoria.tjesgamesfrysk.TablebasesProvider;

public class Engine {
	public static Engine _engine;
	public boolean demoMode = false;
	private TablebasesProvider tablebasesProvider;

	/**
	 * Private constructor; all access goes through sharedInstance or engine.
	 */
	private Engine() {
        tablebasesProvider = TablebasesProvider.sharedInstance();
	}

	public static Engine sharedInstance() {
		if (_engine == null) {
			_engine = new Engine();
		}
		return _engine;
	}

	/**
	 * Every call rebinds the single engine to this activity and delegate, replacing the previous
	 * ones.
	 */
	public static Engine engine(Activity activity, EngineDelegate delegate) {
		Engine.sharedInstance();
		_engine.activity = activity;
		_engine.delegate = delegate;
		return _engine;
	}

	public void startThink() {
		// On a tablebase hit, the first tablebase move is reported at once on the calling thread,
		// without locking the engine or starting a thread. A table that cannot be read gives no
		// moves, and the engine searches instead.
		boolean hit = tablebasesProvider.isKnownPosition();
		if (hit) {
			tablebasesProvider.update();
			hit = tablebasesProvider.count() > 0;
		}
		if (hit) {
			Log.v("TAG", "tablebase hit");
			TablebasesEntry moveEntry = tablebasesProvider.moves.objectAtIndex(0);
			_thinking_move = moveEntry.m;
			if (JNI.gameClockIsRunning()) {
				JNI.gameClockSwap();
			}
			doneThinking();
		} else {
			GameController.act = GameController.ACT_THINK;
			delegate.startThinking();
			// The lock is taken before the thread starts, so engineIsLocked is already true when
			// startThink returns.
			lockEngine();
			EngineThread engineThread = new EngineThread();
			engineThread.demoMode = demoMode;
			engineThread.start();
		}
	}

	public EngineDelegate delegate;

	public void doneThinking() {
		delegate.doneThinking();
	}

	public Activity activity;

	public long thinkingMove() {
		return _thinking_move;
	}

	public class EngineThread extends Thread {
		// runs the search off the UI thread and reports the result on the UI thread
		public boolean demoMode;

		public void run() {
        	int thinking_move_index;
        	long move;

			int start_time = JNI.Time();
			JNI.setAllowedTime();
			thinking_move_index = JNI.bruteForceSearch();

			if (JNI.gameClockIsRunning()) {
				// The clock passes to the other side as soon as the search ends, before any demo
				// delay.
				JNI.gameClockSwap();
			}
        
			move = JNI.movelist(thinking_move_index);
        
			_thinking_move = move;

			// in demo mode a move takes at least 2 seconds
			if (demoMode) {
				int delay = 2000; // 2 seconds
				int elapsed = JNI.Time() - start_time;
				// Example: a 500 ms search leaves 1500 ms of sleep; a search of 2000 ms or more
				// means no sleep.
				delay -= elapsed;
				if (delay > 0) {
					SystemClock.sleep(delay);
				}
			}

			// The delegate is always notified on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					doneThinking();
				}
			});
		}
	}

	public static boolean _thinking = false;
	public static boolean _stop_requested = false;

	public void lockEngine() {
		_thinking = true;
		_stop_requested = false;
	}

	public void unlockEngine() {
		_thinking = false;
	}

	public static long _thinking_move;
	public boolean engineIsLocked() {
		return _thinking;
	}

	public void requestStop() {
		_stop_requested = true;
	}

	public boolean isStopRequested() {
		return _stop_requested;
	}
}
