package com.zennerel.calendar;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel with a month selector and year chooser on top and a day grid below. It holds one Calendar
 * that the child choosers update through property change events.
 */
public class CustomCalendar extends JPanel {

	private static final long serialVersionUID = 1L;

	protected MonthSelectionPanel monthSelectionPanel;

	public static final String TODAY = "Today";

	public static final String LEFT = "<";

	public static final String RIGHT = ">";

	/**
	 * Constant for the day of the month property (value = {@value}).
	 */
	public static final String DAY = "day";

	/**
	 * Constant for the date property (value = {@value}).
	 */
	public static final String DATE = "date";

	public static final String CLOSE = "close";

	private Calendar calendar;

	protected CustomDayChooser dayChooser = null;

	protected CustomMonthChooser monthChooser;

	protected CustomYearChooser yearChooser = null;

	protected Date minSelectableDate;

	protected Date maxSelectableDate;

	public CustomCalendar() {
		this.calendar = Calendar.getInstance();

		this.setLayout(new BorderLayout());

		JPanel monthYearPanel = new JPanel();
		monthYearPanel.setLayout(new BorderLayout());

		// create and add the MonthSelectionPanel
		this.monthSelectionPanel = new MonthSelectionPanel(this);
		this.yearChooser = new CustomYearChooser();
		this.monthChooser = new CustomMonthChooser();
		monthYearPanel.add(this.monthSelectionPanel, BorderLayout.WEST);
		monthYearPanel.add(this.yearChooser, BorderLayout.EAST);
		monthYearPanel.setBorder(BorderFactory.createEmptyBorder());

		// create and add the dayChooser
		this.dayChooser = new CustomDayChooser();

		// One listener serves the day, month and year choosers, and the property name tells which
		// field to change.
		CalenderPropertyChangeListener calenderPropertyChangeListener = new CalenderPropertyChangeListener();

		this.dayChooser.addPropertyChangeListener(calenderPropertyChangeListener);

		this.monthChooser.setDayChooser(this.dayChooser);
		this.monthChooser.addPropertyChangeListener(calenderPropertyChangeListener);

		this.yearChooser.setDayChooser(this.dayChooser);
		this.yearChooser.addPropertyChangeListener(calenderPropertyChangeListener);

		// populate our GUI
		this.add(monthYearPanel, BorderLayout.NORTH);
		this.add(this.dayChooser, BorderLayout.CENTER);

		// This runs last because setCalendar touches the day chooser, month panel and year
		// chooser, which all exist only by now.
		this.setCalendar(Calendar.getInstance());
	}

	public CustomDayChooser getDayChooser() {
		return this.dayChooser;
	}

	public MonthSelectionPanel getMonthSelectionPanel() {
		return this.monthSelectionPanel;
	}

	public CustomYearChooser getYearChooser() {
		return this.yearChooser;
	}

	/**
	 * Sets the font of this component and of the month selection panel.
	 * @param font The new font
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Swing can call setFont while the JPanel constructor runs, before monthSelectionPanel is
		// assigned.
		if (this.monthSelectionPanel != null) {
			this.monthSelectionPanel.setFont(font);
		}
	}

	/**
	 * Sets the calendar currently displayed by this component.
	 * @param calendar The calendar for the new month to be displayed
	 */
	public void setCalendar(Calendar calendar) {
		setCalendar(calendar, true);
	}

	/**
	 * When updateUI is false, only the stored calendar changes and the child choosers are not
	 * touched. A "calendar" property change is fired either way.
	 */
	private void setCalendar(Calendar calendar, boolean updateUI) {
		Calendar evtOldValue = this.calendar;
		// update the GUI
		if (calendar == null) {
			// With a null argument the current calendar is moved to now in place and reused.
			setDate(new Date());
			calendar = this.calendar;
		}

		this.calendar = calendar;

		if (updateUI) {
			if (calendar != null) {
				this.dayChooser.selectDay(calendar.get(Calendar.DATE));
				this.monthSelectionPanel.setMonth(calendar.get(Calendar.MONTH));
				this.yearChooser.setYear(calendar.get(Calendar.YEAR));
			}
		}
		// fire a propertyChange for CALENDAR
		this.firePropertyChange("calendar", evtOldValue, this.calendar);
	}

	/**
	 * Gets the calendar currently displayed by this component. The following
	 * fields must be set to use a <code>Calendar</code>:
	 * <ul>
	 * <li>DAY_OF_MONTH
	 * <li>MONTH
	 * <li>YEAR
	 * </ul>
	 * Changes can be applied to a <code>Calendar</code> getting and setting
	 * the Calendar.
	 * @return A calendar object for the current day.
	 */
	public Calendar getCalendar() {
		return this.calendar;
	}

	/**
	 * Gets the date currently displayed by this component.
	 * @return The date currently displayed
	 */
	public Date getDate() {
		// A new Date is returned so callers cannot change the stored calendar through it.
		return new Date(this.calendar.getTimeInMillis());
	}

	/**
	 * Sets the date currently displayed by this component. This method will
	 * update the <code>Calendar</code> displayed and fire a property change
	 * for "date".
	 * @param date The date to be displayed
	 */
	public void setDate(Date date) {
		// The stored calendar is changed in place, so the old time is read before setTime.
		Date old = this.calendar.getTime();
		this.calendar.setTime(date);

		int year = this.calendar.get(Calendar.YEAR);
		int month = this.calendar.get(Calendar.MONTH);
		int day = this.calendar.get(Calendar.DATE);

		// update our GUI
		this.yearChooser.setYear(year);
		this.monthSelectionPanel.setMonth(month);

		// The day chooser receives the calendar before the day is selected in it.
		this.dayChooser.setCalendar(this.calendar);
		this.dayChooser.selectDay(day);

		this.firePropertyChange("date", old, date);
	}

	private class CalenderPropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {

			if (CustomCalendar.this.calendar != null) {
				// A clone is changed so the stored calendar stays intact as the old value of the
				// "calendar" event.
				Calendar oldCalendar = (Calendar) CustomCalendar.this.calendar.clone();

				if (event.getPropertyName().equals(CustomCalendar.DAY)) {
					// Day, month and year events come from a chooser that already shows the new
					// value, so only the stored calendar is updated. A "date" event refreshes
					// every chooser.
					oldCalendar.set(Calendar.DATE, ((Integer) event.getNewValue()).intValue());
					setCalendar(oldCalendar, false);
				} else if (event.getPropertyName().equals("month")) {
					oldCalendar.set(Calendar.MONTH, ((Integer) event.getNewValue()).intValue());
					setCalendar(oldCalendar, false);
				} else if (event.getPropertyName().equals("year")) {
					oldCalendar.set(Calendar.YEAR, ((Integer) event.getNewValue()).intValue());
					setCalendar(oldCalendar, false);
				} else if (event.getPropertyName().equals(CustomCalendar.DATE)) {
					oldCalendar.setTime((Date) event.getNewValue());
					setCalendar(oldCalendar, true);
				}

			}
		}
	}

	public CustomMonthChooser getMonthChooser() {
		return this.monthChooser;
	}

	public void setMaxSelectableDate(Date max) {
		this.dayChooser.setMaxSelectableDate(max);
	}

	public void setMinSelectableDate(Date min) {
		this.dayChooser.setMinSelectableDate(min);
	}

}
