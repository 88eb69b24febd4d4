/*
 * Builds a year picker: a text field used as a JSpinner editor, previous and next buttons, and a
 * label showing the year. Every path ends in the protected setValue, which clamps to
 * minValue..maxValue and stores the shared value field. Typing reaches it through the caret
 * listener, the spinner through its change listener, and the buttons through setYear. setYear also
 * forwards the year to an optional day chooser and fires "year", while setValue fires "value".
 */
package com.zennerel.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This Class is used to select the year
 * 
 */
public class CustomYearChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel yearLabel;
	/**
	 * Null until setDayChooser is called; setYear skips forwarding while it is null.
	 */
	protected CustomDayChooser dayChooser;
	/**
	 * Old value for the "year" event; starts at 0 and only setYear changes it.
	 */
	protected int oldYear;
	protected int startYear;
	protected int endYear;
	protected JSpinner spin;
	protected JTextField textField;
	protected int minValue;
	protected int maxValue;
	protected int value;
	protected Color darkGreen;

	/**
	 * One listener serves both buttons and the text field's Enter action, told apart by action
	 * command.
	 */
	private YearActionListener yearActionListener = new YearActionListener();

	public CustomYearChooser() {
		super();

		setLayout(new BorderLayout(10, 0));
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		dayChooser = null;

		textField = new JTextField();
		textField.addCaretListener(new YearCaretListener());
		textField.addActionListener(yearActionListener);
		textField.setHorizontalAlignment(JTextField.RIGHT);
		textField.setBorder(BorderFactory.createEmptyBorder());
		textField.setText(Integer.toString(value));

		spin = new JSpinner();
		spin.setEditor(textField);
		spin.addChangeListener(new YearChangeListener());
		add(spin, BorderLayout.CENTER);

		// The limits must be set before setValue, which clamps against them.
		setMinimum(calendar.getMinimum(Calendar.ERA));
		setMaximum(calendar.getMaximum(Calendar.YEAR));
		setValue(calendar.get(Calendar.YEAR));

		JButton previousButton = new JButton("<");
		previousButton.setMargin(new Insets(0, 0, 0, 0));
		previousButton.setToolTipText("Previous Year");

		JButton nextButton = new JButton();
		nextButton.setText(">");
		nextButton.setMargin(new Insets(0, 0, 0, 3));
		nextButton.setToolTipText("Next Year");

		previousButton.addActionListener(yearActionListener);
		nextButton.addActionListener(yearActionListener);

		yearLabel = new JLabel();

		add(previousButton, BorderLayout.WEST);
		// BorderLayout keeps one component per region, so the label takes CENTER from the spinner,
		// which getSpinner still returns.
		add(yearLabel, BorderLayout.CENTER);
		add(nextButton, BorderLayout.EAST);
		setValue(now.get(Calendar.YEAR));
		setYearLabel(now.get(Calendar.YEAR));
		darkGreen = new Color(0, 150, 0);
	}

	public void setDayChooser(CustomDayChooser dayDisplay) {
		this.dayChooser = dayDisplay;
	}

	public String getYearLabel() {
		return yearLabel.getText();
	}

	public void setYearLabel(int year) {
		yearLabel.setText(String.valueOf(year));
	}

	public void setYear(int y) {
		setValue(y, true, false);
		if (dayChooser != null)
			dayChooser.selectYear(value);
		// This triggers YearChangeListener, which calls setValue with the same number, so no
		// second "value" event fires.
		spin.setValue(Integer.valueOf(value));
		firePropertyChange("year", oldYear, value);
		oldYear = value;
	}

	public int getYear() {
		return value;
	}

	protected void setValue(int currentValue, boolean setField, boolean firePropertyChange) {
		int oldValue = value;
		// For example, with maxValue 100 an input of 150 is stored as 100.
		if (currentValue < minValue)
			value = minValue;
		else if (currentValue > maxValue)
			value = maxValue;
		else
			value = currentValue;

		// The caret listener passes false so the text is not rewritten while the user types.
		if (setField) {
			textField.setText(Integer.toString(value));
			textField.setForeground(Color.black);
		}
		if (firePropertyChange) {
			firePropertyChange("value", oldValue, value);
		}

	}

	public void setValue(int currentValue) {
		setValue(currentValue, true, true);
		spin.setValue(Integer.valueOf(value));

	}

	public void setMinimum(int minValue) {
		this.minValue = minValue;
	}

	public int getMinimum() {
		return minValue;
	}

	public void setMaximum(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getMaximum() {
		return maxValue;
	}

	public Component getSpinner() {
		return spin;
	}

	private class YearCaretListener implements CaretListener {

		@Override
		public void caretUpdate(CaretEvent event) {
			try {
				// Empty or non-numeric text throws NumberFormatException and turns the field red,
				// leaving value as it was.
				int aYear = Integer.valueOf(textField.getText());
				if (aYear >= minValue && aYear <= maxValue) {
					textField.setForeground(darkGreen);
					setValue(aYear, false, true);
				} else {
					textField.setForeground(Color.red);
				}
			} catch (Exception e) {
				if (e instanceof NumberFormatException)
					textField.setForeground(Color.red);
			}

			textField.repaint();
		}
	}

	private class YearActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			int year = getYear();
			// Only ">" steps forward; any other command steps back, including the text field's,
			// whose command is its text.
			if (">".equalsIgnoreCase(event.getActionCommand())) {
				year++;
			} else {
				year--;
			}
			setYear(year);
			setYearLabel(year);

		}
	}

	private class YearChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent event) {
			// The cast relies on the spinner's default SpinnerNumberModel.
			SpinnerNumberModel spinVal = (SpinnerNumberModel) spin.getModel();
			CustomYearChooser.this.setValue(spinVal.getNumber().intValue());
		}

	}

}
