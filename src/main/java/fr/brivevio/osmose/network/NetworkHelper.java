/*
 * Queues network requests on a BackgroundTaskHelper and retries each one until its callback says
 * it is done. A Request bundles the call with a WrapperCallback, and a Task loops over
 * Network.request, lets the wrapper decide completion and sleeps timeout ms between tries.
 * WrapperCallback also updates the status bar and clears the loading message. New tasks start
 * immediately only while hasResumedAllTasks is set; otherwise they are only stored in tasks under
 * lock.
 */
package fr.brivevio.osmose.network;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import fr.brivevio.osmose.BackgroundTask;
import fr.brivevio.osmose.BackgroundTaskHelper;
import fr.brivevio.osmose.FragmentStatusbar;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NetworkHelper extends BackgroundTaskHelper {
	
	public static class Request {

		public final String method;
		public final String data;
		public final int timeout;
		public final WrapperCallback callback;

		/**
		 * volatile so a url changed from another thread is used on the next retry.
		 */
		public volatile String url;

		public Request(String method, String url, String data, int timeout, WrapperCallback callback) {
			this.method = method;
			this.data = data;
			this.timeout = timeout;
			this.callback = callback;
			this.url = url;
		}
	}
	
	public static class Task extends BackgroundTaskHelper.Task implements Runnable {

		public final Request request;

		public Task(Request request) {
			super();
			this.request = request;
		}

		@Override
		public void run() {
			// Thread.interrupted clears the flag, so each check after the call and after the
			// callback makes a cancelled task return instead of retrying; with the 1500 ms default
			// a failing request repeats roughly every 1.5 s plus the call time.
			while(!isCompleted && !Thread.interrupted()) {
				Network.Response response = Network.request(request.method, request.url, request.data);
				if (Thread.interrupted()) return;
				isCompleted = request.callback.isTaskCompleted(response);
				if (Thread.interrupted()) return;
				if (!isCompleted) {
					try { Thread.sleep(request.timeout); } catch (InterruptedException e) { return; }
				}
			}
		}
	}
	
	/**
	 * Default hooks return true, meaning finished, so without overrides no request is retried;
	 * returning false from onSuccess or onError schedules another try.
	 */
	public static class Callback {
		
		public boolean onSuccess(JSONObject data) {
			return true;
		}
		
		public boolean onError(int responseCode) {
			return true;
		}
		
		public String onGetErrorMessage(int responseCode) {
			return null;
		}
		
		public void onRawError(String responseError, JSONObject data) {
			
		}
	}
	
	private static final Callback defaultCallback = new Callback();
	
	/**
	 * Non-static so it can read the outer helper's weak references and message.
	 */
	public class WrapperCallback {
		
		private final Callback callback;
		
		public WrapperCallback(Callback callback) {
			if (callback != null)
				this.callback = callback;
			else
				this.callback = defaultCallback;
		}
		
		public boolean isTaskCompleted(Network.Response response) {
			// A collected activity ends the task without any callback; a null wrActivity skips the
			// check.
			if (wrActivity != null) {
				Activity activity = wrActivity.get();
				if (activity == null)
					return true;
			}
			
			FragmentStatusbar statusbar = wrStatusbar.get();
			
			boolean isTaskCompleted;
			if (response.code == Network.Response.SUCCESS) {
				if (statusbar != null)
					statusbar.hide();
				// Success clears the loading message, so requests added later show no loading text
				// until setNetworkMessage is called again.
				message = null;
				isTaskCompleted = callback.onSuccess(response.data);
			}
			else {
				// onRawError sees the raw string, which is null for int-coded responses such as
				// NETWORK_ERROR; onGetErrorMessage may then supply warning text.
				callback.onRawError(response.error, response.data);
				String error = callback.onGetErrorMessage(response.code);
				if (statusbar != null && error != null)
					statusbar.showWarning(error, false);
				isTaskCompleted = callback.onError(response.code);
			}
			
			return isTaskCompleted;
		}
	}
	
	public WeakReference<Activity> wrActivity;
	private WeakReference<FragmentStatusbar> wrStatusbar;
	
	public NetworkHelper(Activity activity) {
		wrActivity = new WeakReference<>(activity);
		wrStatusbar = new WeakReference<>(null);
	}
	
	public void addNetworkRequest(String method, String url, String data, int timeout, Callback callback) {
		Request request = new Request(method, url, data, timeout, new WrapperCallback(callback));
		addNetworkRequest(request);
	}

	public void addNetworkRequest(Request request) {
		// Requests added after the activity is collected are dropped silently.
		if (wrActivity != null) {
			Activity activity = wrActivity.get();
			if (activity == null)
				return;
		}

		// SETUP NETWORK TASK
		Task networkTask = new Task(request);

		// BACKGROUND
		synchronized (lock) {
			tasks.add(networkTask);

			// Before resume has run, the task is only stored in tasks.
			if (hasResumedAllTasks) {
				FragmentStatusbar statusbar = wrStatusbar.get();
				if (statusbar != null && message != null) {
					statusbar.showLoading(message, false);
				}
				futures.add(BackgroundTask.execute(networkTask));
			}
		}
	}
	
	public void addNetworkRequest(String method, String url, String data, Callback callback) {
		// Retry delay defaults to 1500 ms.
		addNetworkRequest(method, url, data, 1500, callback);
	}
	
	public void addNetworkRequest(String method, String url, String data) {
		addNetworkRequest(method, url, data, 1500, null);
	}
	
	private String message; 
	
	private final Handler handler = new Handler();
	
	/**
	 * send posts through the Handler, so this runs on the looper of the thread that built the
	 * helper, after resume returns; a destroyed or collected activity stops it before any task
	 * resumes.
	 */
	private final ResultReceiver resumeAllTasks = new ResultReceiver(handler) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (wrActivity != null) {
				Activity activity = wrActivity.get();
				if (activity == null || activity.isDestroyed())
					return;
				FragmentStatusbar statusbar = wrStatusbar.get();
				if (statusbar != null && message != null) {
					statusbar.showLoading(message, false);
				}
			}
			
			synchronized (lock) {
				// Checked under lock so a repeated resume does not resume the tasks twice.
				if (!hasResumedAllTasks)
					NetworkHelper.super.resumeTasks();
			}
		}
	};
	
	@Override
	public void resume() {
		// With an activity reference, resuming only happens while that activity is still alive;
		// without one it always happens.
		if (wrActivity != null) {
			Activity activity = wrActivity.get();
			if (activity != null) {
				resumeAllTasks.send(0, null);
			}
		}
		else {
			resumeAllTasks.send(0, null);
		}
	}
	
	public void setNetworkMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Returns "" when the helper has no activity or it has been collected.
	 */
	public String getString(int resId) {
		String string = "";
		if (wrActivity != null) {
			Activity activity = wrActivity.get();
			if (activity != null) {
				string = activity.getString(resId);
			}
		}
		return string;
	}
}
