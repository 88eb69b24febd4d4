/*
 * Shows a month name between previous and next buttons and keeps the shared CustomCalendar's day
 * and month choosers in step. Stepping before January or past December wraps the month and moves
 * the calendar's year chooser, if any, by one year. setMonth stores the month, forwards it and
 * fires "month".
 */
package com.zennerel.calendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MonthSelectionPanel extends JPanel {

	private static final long serialVersionUID = 150379695656238590L;

	private int month;

	/**
	 * setMonth does nothing until this is true; the constructor sets it just before selecting the
	 * current month.
	 */
	private boolean initialized;

	/**
	 * While true, setMonth ignores every call.
	 */
	private boolean localInitialize;

	private JLabel monthLabel;

	private DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();

	private CustomCalendar customCalendar;

	public MonthSelectionPanel(final CustomCalendar customCalendar) {
		super();
		this.customCalendar = customCalendar;
		setLayout(new BorderLayout(20, 0));
		JButton previous = new JButton("<");
		previous.setMargin(new Insets(3, 0, 0, 0));
		previous.setToolTipText("Previous Month");
		previous.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int mon = getMonth();
				--mon;
				// On wrap, the year changes before setMonth fires "month".
				if (mon == -1) {
					mon = 11;

					if (customCalendar.getYearChooser() != null) {
						int year = customCalendar.getYearChooser().getYear();
						year = year - 1;
						customCalendar.getYearChooser().setYear(year);
						customCalendar.getYearChooser().setYearLabel(year);
					}

				}
				setMonth(mon);
				setMonthLabel(mon);
			}
		});
		JButton next = new JButton(">");
		next.setMargin(new Insets(0, 0, 0, 0));
		next.setToolTipText("Next Month");
		next.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int mon = getMonth();
				++mon;
				if (mon == 12) {
					mon = 0;
					if (customCalendar.getYearChooser() != null) {
						int year = customCalendar.getYearChooser().getYear();
						year = year + 1;
						customCalendar.getYearChooser().setYear(year);
						customCalendar.getYearChooser().setYearLabel(year);
					}
				}
				setMonth(mon);
				setMonthLabel(mon);
			}
		});

		monthLabel = new JLabel();
		
		add(previous, BorderLayout.WEST);	
		add(monthLabel, BorderLayout.CENTER);
		add(next, BorderLayout.EAST);
		initialized = true;
		setMonth(Calendar.getInstance().get(Calendar.MONTH));
		setMonthLabel(Calendar.getInstance().get(Calendar.MONTH));
		setPreferredSize(new Dimension(140, 10));
	}

	public void setMonthLabel(int month) { 
		// No range check here; a negative month throws.
		monthLabel.setText(dateFormatSymbols.getMonths()[month] );
	}

	public void setMonth(int mon) {
		// Values outside 0..11 leave month unchanged.
		if (mon < 0 || mon > 11)
			return;
		if (!initialized || localInitialize)
			return;
		else {
			int oldMonth = month;
			month = mon;
			if (customCalendar.getDayChooser() != null)
				customCalendar.getDayChooser().selectMonth(month);
			if (customCalendar.getMonthChooser() != null)
				customCalendar.getMonthChooser().setMonth(month);
			// Fired after both choosers are updated; an unchanged month fires nothing.
			firePropertyChange("month", oldMonth, month);
		}
	}

	public int getMonth() {
		return month;
	}
}
