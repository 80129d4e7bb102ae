/*
 * Base activity that sends the user back to the login screen after two minutes without a touch.
 * dispatchTouchEvent records the time of each ACTION_DOWN. onResume arms a Handler check that
 * either opens ActivityLogin_ and finishes, or reposts itself for the time left; onStop cancels
 * it. Between onStart and onStop it is registered on Bus, so a NewTransferEvent shows the
 * new_transfer view, and Data follows the saved instance state.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fr.brivevio.osmose.network.NetworkHelper;

public class LockActivity extends Activity
{
	/**
	 * In milliseconds: 120 * 1000 = 120000, which is two minutes.
	 */
	private static final int LOCK_SCREEN_TIMEOUT = 120 * 1000;

	protected NetworkHelper networkHelper;

	// simulate the screen lock
	private Handler handler = new Handler();
	/**
	 * Stays 0 until the first touch, so a check that runs before any touch always locks.
	 */
	private long lastTouchTime;
	private final Runnable lockApplication = () ->
	{
		if (!isDestroyed())
		{
			long elapsedTimeSinceLastTouch = System.currentTimeMillis() - lastTouchTime;

			// Too much time has been spent without interaction with the application,
			// go back to the login screen.
			if (elapsedTimeSinceLastTouch > LOCK_SCREEN_TIMEOUT)
			{
				if (!isDestroyed())
				{
					ActivityLogin_.intent(this).start();
					this.finish();
				}
			}
			// we set a deffered Runnable to check inactivity and reset timer
			else
			{
				// Example: a last touch 100000 ms ago schedules the next check in 120000 - 100000
				// = 20000 ms, when the timeout would expire.
				lockIfInactivity(LOCK_SCREEN_TIMEOUT - elapsedTimeSinceLastTouch);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Only the start of a gesture counts, so moves and lifts do not reset the timer.
		if (event.getAction() == MotionEvent.ACTION_DOWN) lastTouchTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(event);
	}

	public void lockIfInactivity(long timeout)
	{
		// Removing first keeps at most one pending check, so repeated calls never stack.
		handler.removeCallbacks(lockApplication);
		handler.postDelayed(lockApplication, timeout);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		Data.load(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

        Data.save(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		networkHelper = new NetworkHelper(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Unlike back and logout, new_transfer is not null-checked, so every subclass layout must
		// contain it by onStart.
		findViewById(R.id.new_transfer).setOnClickListener(this.goToTransfers);

		Bus.registerSticky(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		TextView txtUser = findViewById(R.id.txtUser);
		if (txtUser != null) txtUser.setText(Data.storeName);

		View btnBack = findViewById(R.id.back);
		if (btnBack != null) btnBack.setOnClickListener(this.back);

		View btnLogout = findViewById(R.id.logout);
		if (btnLogout != null) btnLogout.setOnClickListener(this.logout);

		networkHelper.resume();

		// Each resume restarts the full timeout, whatever time had passed before the pause.
		lockIfInactivity(LOCK_SCREEN_TIMEOUT);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		networkHelper.pause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		Bus.unregister(this);

		// Without this, a pending check could still open the login screen from a stopped activity.
		handler.removeCallbacks(lockApplication);
	}

	public void onEvent(ActivityTransfers.NewTransferEvent e)
	{
		Log.msg("new transfer!");
		// The event may arrive off the UI thread, so the view change is posted to it.
		runOnUiThread(() -> findViewById(R.id.new_transfer).setVisibility(View.VISIBLE));
	}

	private final View.OnClickListener back = view ->
	{
		Log.msg("in here");
		finish();
	};

	private final View.OnClickListener logout = view ->
	{
		ActivityLogin_.intent(this).start();
		finish();
	};

	private final View.OnClickListener goToTransfers = view ->
	{
		findViewById(R.id.new_transfer).setVisibility(View.GONE);
		ActivityTransfers_.intent(this).start();
	};

}
