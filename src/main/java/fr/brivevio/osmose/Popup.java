/*
 * Static helper that shows toasts and alert dialogs on the activity last passed to init, always
 * through runOnUiThread. init must run before toast or dialog, because both dereference
 * wrActivity. Both quietly do nothing once that activity has been collected. Each dialog posts
 * Popup.Opened on Bus just before it shows and Popup.Closed when dismissed. A weak reference to
 * the latest dialog lets clear dismiss it.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class Popup {

  /**
   * Marker types posted on Bus so listeners can react to a dialog appearing or going away.
   */
  public static class Opened {}
  public static class Closed {}

  public static void init(Activity activity) {
    wrActivity = new WeakReference<>(activity);
  }

  public static void clear() {
    if (wrPopup != null) {
      AlertDialog popup = wrPopup.get();
      if (popup != null) {
        popup.dismiss();
        wrPopup = null;
      }
    }
  }

  public static void toast(final String message) {
    final Activity activity = wrActivity.get();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  public static void dialog(final String title, final String message) {
    // One OK button with no callbacks, so pressing it only closes the dialog.
    dialog(title, message, "OK", null);
  }

  /**
   * callbacks[0] runs on the positive button when any callback is given. callbacks[1] runs on the
   * negative button only when exactly two are passed, and that button exists only for a non-null
   * no.
   */
  public static void dialog(final String title, final String message, final String yes, final String no, final Runnable... callbacks) {
    final Activity activity = wrActivity.get();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AlertDialog.Builder popup = new AlertDialog.Builder(activity);
          popup.setTitle(title);
          popup.setMessage(message);
          popup.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
              if (callbacks.length > 0) callbacks[0].run();
            }
          });
          if (no != null) {
            popup.setNegativeButton(no, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                if (callbacks.length == 2) callbacks[1].run();
              }
            });
          }

          AlertDialog dialog = popup.create();
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              Bus.post(new Popup.Closed());
            }
          });
          // Replaces any earlier reference, so clear only dismisses the most recent dialog.
          wrPopup = new WeakReference<>(dialog);
          Bus.post(new Popup.Opened());
          dialog.show();
        }
      });
    }
  }

  /**
   * Weak references keep these static fields from holding the activity or dialog alive.
   */
  private static WeakReference<Activity> wrActivity;
  private static WeakReference<AlertDialog> wrPopup;
}
