package com.zennerel.calendar;

import com.toedter.calendar.JTextFieldDateEditor;

/**
 * The text field of the CustomDateChooser, which fires the "date" property.
 */
public class CustomTextFieldDateEditor extends JTextFieldDateEditor {

	private static final long serialVersionUID = 1L;

	public CustomTextFieldDateEditor(String datePattern, String tooltip) {
		// A null mask pattern and '_' as the placeholder character.
		super(datePattern, null, '_');
		setToolTipText(tooltip);
	}
}
