package com.zennerel.calendar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.toedter.calendar.JDayChooser;

/**
 * The day grid of the CustomCalendar, with a Today and a Close button below it.
 */
public class CustomDayChooser extends JDayChooser {

	private static final long serialVersionUID = 1L;

	private JButton todayButton;

	private JButton closeButton;

	protected CustomTextFieldDateEditor dateEditor;

	public CustomDayChooser() {
		super();
		// Button texts come from the CustomCalendar constants.
		this.todayButton = new JButton(CustomCalendar.TODAY);
		this.todayButton.setName("jButton_today");
		this.closeButton = new JButton(CustomCalendar.CLOSE);
		this.closeButton.setName("jButton_close");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(this.todayButton);
		buttonPanel.add(this.closeButton);
		// SOUTH places the Today and Close buttons below the day grid.
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * No action listener is added here; callers attach their own through these getters.
	 */
	public JButton getTodayButton() {
		return this.todayButton;
	}

	public JButton getCloseButton() {
		return this.closeButton;
	}

	/**
	 * Public aliases of setDay, setMonth and setYear, which hold the logic.
	 */
	public void selectDay(int day) {
		setDay(day);
	}

	public void selectMonth(int month) {
		setMonth(month);
	}

	public void selectYear(int year) {
		setYear(year);
	}

	/**
	 * Sets the editor of the date chooser whose popup shows this day chooser.
	 * @param dateEditor The date editor
	 */
	public void setDateEditor(CustomTextFieldDateEditor dateEditor) {
		this.dateEditor = dateEditor;
	}
}
