/*
 * Day picker row inflated from date_selector, whose first, second and third children are a
 * previous-day button, a date label and a next-day button. A shared MutableDateTime, starting at
 * midnight today, is changed by the arrows, one day per click with the direction taken from the
 * view tag, or by a DatePickerDialog opened from the label. Every change refreshes the label and
 * posts to Bus a DateChangedEvent holding an immutable copy of the date.
 */
package fr.brivevio.osmose;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateSelector extends LinearLayout {

  public static class DateChangedEvent {

    public final DateTime time;

    public DateChangedEvent(DateTime time) {
      this.time = time;
    }
  }

  private View btnDateBefore;
  private View btnDateAfter;
  private TextView txtCurrentDate;

  private final DateTimeFormatter dateFormatter =
      DateTimeFormat.forPattern("dd MMMM yyyy").withLocale(Locale.FRANCE)
          .withZone(DateTimeZone.forID("Europe/Paris"));

  private MutableDateTime time;

  public DateSelector(Context context) {
    super(context);
    init(context);
  }

  public DateSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.date_selector, this);

    // Children are found by position, so reordering the layout breaks this wiring; the tags -1 and
    // 1 are the day offsets read by offsetDateByOneDay.
    btnDateBefore = getChildAt(0);
    btnDateBefore.setTag(-1);
    btnDateBefore.setOnClickListener(offsetDateByOneDay);
    txtCurrentDate = (TextView) getChildAt(1);
    txtCurrentDate.setOnClickListener(showDatePicker);
    btnDateAfter = getChildAt(2);
    btnDateAfter.setTag(1);
    btnDateAfter.setOnClickListener(offsetDateByOneDay);

    time = new MutableDateTime();
    time.setTime(0, 0, 0, 0);
  }

  /**
   * Compares year and day of year, so the time within the day does not matter. The next button is
   * hidden on today but keeps its space, so the arrows cannot move the date past today.
   */
  private void updateCurrentDate() {
    DateTime today = new DateTime();
    boolean isToday = time.getYear() == today.getYear()
        && time.getDayOfYear() == today.getDayOfYear();
    if (isToday) {
      txtCurrentDate.setText("Aujourd'hui");
      btnDateAfter.setVisibility(INVISIBLE);
    }
    else {
      DateTime yesterday = today.plusDays(-1);
      boolean isYesterday = time.getYear() == yesterday.getYear()
          && time.getDayOfYear() == yesterday.getDayOfYear();
      if (isYesterday) {
        txtCurrentDate.setText("Hier");
      }
      else {
        txtCurrentDate.setText(dateFormatter.print(time));
      }
      btnDateAfter.setVisibility(VISIBLE);
    }
  }

  private final View.OnClickListener offsetDateByOneDay = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      int offset = (int) v.getTag();
      time.addDays(offset);
      updateCurrentDate();

      // toDateTime() makes a copy, so later changes to time do not alter events already posted.
      Bus.post(new DateChangedEvent(time.toDateTime()));
    }
  };

  private DatePickerDialog.OnDateSetListener onDatePicked =
      new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
          if (view.isShown()) {
            // DatePicker months start at 0 and Joda months at 1: picking March gives 2 here,
            // stored as 3.
            time.setDate(year, monthOfYear + 1, dayOfMonth);
            updateCurrentDate();
            Bus.post(new DateChangedEvent(time.toDateTime()));
          }
        }
      };

  private final View.OnClickListener showDatePicker = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      DatePickerDialog datePickerDialog =
          new DatePickerDialog(getContext(), onDatePicked, time.getYear(), time.getMonthOfYear() - 1,
              time.getDayOfMonth());
      DatePicker datePicker = datePickerDialog.getDatePicker();
      // Caps picking at now, matching the hidden next button on today.
      datePicker.setMaxDate((new DateTime()).getMillis());
      datePicker.setCalendarViewShown(true);
      datePickerDialog.show();
    }
  };

}
