/*
 * Static helpers used across the app. They check that an EditText holds non-blank text and toast a
 * prompt otherwise, and they show and hide the soft keyboard. They also count a character, convert
 * dp to pixels, and handle files under the app's files directory. Finally they issue view ids from
 * a shared atomic counter and format the time between two instants with one Joda period formatter.
 * That counter and that formatter are the only shared state.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public abstract class Utils {

    /**
     * The view must be an EditText or the cast throws. Text made only of spaces counts as empty. A
     * null fieldName skips the toast but still returns false.
     */
    public static boolean checkIsFilled(View view, String fieldName) {
        EditText editText = (EditText) view;
        if (editText.getText().toString().trim().isEmpty()) {
            if (fieldName != null) {
                Popup.toast(String.format("Veuillez remplir le champ '%s'.", fieldName));
            }

            return false;
        }

        return true;
    }

    public static boolean checkIsFilled(View view) {
        // Uses the hint as the field name, so the EditText needs a hint set.
        return checkIsFilled(view, ((EditText)view).getHint().toString());
    }

    public static void openKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            imm.showSoftInput(focusedView, 0);
        }
    }

    public static void openKeyboard(EditText view) {
        // Sends a synthetic press and then a release at (0,0), so the field reacts as it would to
        // a tap; the down event has to come first.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // nothing to hide when no view has focus
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Counts exact char matches: "a,b,,c" with ',' gives 3.
     */
    public static int countMatches(String content, char character) {
        int numMatches = 0;

        int length = content.length();

        for (int i = 0; i < length; i++) {
            if (content.charAt(i) == character) {
                numMatches++;
            }
        }

        return numMatches;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The float result is truncated toward zero: at density 1.5, 10 dp gives 15 px and 0.5 dp
        // gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static File getFileHandle(Context context, String filename) {
        return new File(context.getFilesDir(), filename);
    }

    public static void deleteFileRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory can only be deleted once it is empty;
        // failed deletes are not reported.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteFileRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    public static void copyFile(File srcFile, File dstFile) {
        FileInputStream inStream  = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(dstFile);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            try {
                // Copies the whole source from position 0. Any I/O error is printed rather than
                // thrown, so the caller cannot tell a failed copy from a good one.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    inChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                try {
                    outChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Retries until compareAndSet succeeds, so concurrent callers get distinct ids. It returns the
     * current value and wraps the counter from 0x00ffffff back to 1, which keeps ids in
     * 1..0x00ffffff and never yields 0 or a negative.
     */
    public static int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();

            int newValue = result + 1;
            if (newValue > 0x00ffffff) {
                newValue = 1;
            }

            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Days and hours are left out when zero, while minutes always print. So 1 day 2 h 5 min gives
     * "1 j 2 h 5 min", 3 h gives "3 h 0 min", and an empty period gives "0 min"; seconds are never
     * shown.
     */
    private static final PeriodFormatter formatter = new PeriodFormatterBuilder()
            .printZeroNever()
            .appendDays().appendSuffix(" j ")
            .printZeroNever()
            .appendHours().appendSuffix(" h ")
            .printZeroAlways()
            .appendMinutes().appendSuffix(" min").toFormatter();

    public static String getElapsedTime(long startTime, long endTime) {
        DateTime time1 = new DateTime(startTime);
        DateTime time2 = new DateTime(endTime);

        return getElapsedTime(time1, time2);
    }

    public static String getElapsedTime(long startTime) {
        DateTime time = new DateTime(startTime);

        return getElapsedTime(time);
    }

    /**
     * Returns raw milliseconds, negative when startTime lies in the future.
     */
    public static long getElapsedTimeWith(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public static String getElapsedTime(DateTime startTime) {
        // Joda reads a null end instant as now, so this measures up to the current time.
        return getElapsedTime(startTime, null);
    }

    public static String getElapsedTime(DateTime startTime, DateTime endTime) {
        Period period;

        // The arguments are swapped when start is not before end, so the period is never negative:
        // start 10:00 and end 08:30 give "1 h 30 min".
        if (startTime.isBefore(endTime)) {
            // dayTime has no months or weeks, so 40 days prints as "40 j".
            period = new Period(startTime, endTime, PeriodType.dayTime());
        } else {
            period = new Period(endTime, startTime, PeriodType.dayTime());
        }

        return formatter.print(period);
    }
}
