package com.zennerel.calendar;

import com.toedter.calendar.JMonthChooser;

/**
 * The month of the CustomCalendar; setMonth fires the "month" property and
 * hands the month on to the day chooser.
 */
public class CustomMonthChooser extends JMonthChooser {

	private static final long serialVersionUID = 1L;

	public CustomMonthChooser() {
		// Adds no behaviour; all month handling comes from JMonthChooser.
		super();
	}
}
