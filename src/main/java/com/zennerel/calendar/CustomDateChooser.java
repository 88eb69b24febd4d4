/*
 * A text date editor paired with a button that opens a popup calendar, kept in step through one
 * shared property listener. A date typed in the editor arrives as a "date" event and is re-fired
 * from this panel, while picking a day in the popup arrives as a "day" event that closes the popup
 * and writes the calendar's date into the editor. The popup overrides setVisible so that it hides
 * only under the conditions tracked by the boolean flags below. A global key listener, registered
 * in addNotify and removed in removeNotify, marks Escape, Alt and Windows presses so that a cancel
 * caused by them counts the popup as closed.
 */
package com.zennerel.calendar;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class CustomDateChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * True when the popup counts as closed, so the next button click opens it; false while it is
	 * open, when a click only sets this back to true.
	 */
	private boolean calendarNotExists = true;

	protected CustomTextFieldDateEditor dateEditor;

	protected JButton calendarButton;

	protected CustomCalendar jcalendar;

	protected JPopupMenu popup;

	protected boolean isInitialized;

	/**
	 * Set when the popup opens on an existing editor date or when a day is picked; while true, the
	 * popup's setVisible(false) is allowed through.
	 */
	protected boolean dateSelected;

	private DatePropertyChangeListener datePropertyChangeListener = new DatePropertyChangeListener();

	/**
	 * True while the mouse is over the calendar button; popupMenuCanceled reads it to tell a click
	 * on the button apart from a click elsewhere.
	 */
	private boolean calendarActivated;

	/**
	 * Set by the global key listener and cleared after use, it makes the next cancel treat the
	 * popup as closed even when the mouse is over the button.
	 */
	private boolean isFocusChanged = false;

	private AWTEventListener keyEventListener;

	public CustomDateChooser(ImageIcon calendarIcon, String dateFormat, String tooltipEdit) {
		this.setLayout(new BorderLayout());
		this.dateEditor = new CustomTextFieldDateEditor(dateFormat, tooltipEdit);
		this.dateEditor.addPropertyChangeListener("date", this.datePropertyChangeListener);
		this.jcalendar = new CustomCalendar();
		this.jcalendar.getDayChooser().addPropertyChangeListener("day", this.datePropertyChangeListener);
		this.jcalendar.getDayChooser().setAlwaysFireDayProperty(true);
		this.jcalendar.setName("popup_jCalendar");
		final Calendar cal = Calendar.getInstance();
		// Month 0 is January, so this lower bound is 1900-01-01 01:01 local time; seconds and
		// milliseconds keep their current values because this set overload does not touch them.
		cal.set(1900, 0, 1, 1, 1);
		Date minSelectableDate = cal.getTime();
		setMinSelectableDate(minSelectableDate);
		// Reuses the same instance for the upper bound 9999-01-01 01:01; each bound goes to both
		// the calendar and the editor through the setters.
		cal.set(9999, 0, 1, 1, 1);
		Date maxSelectableDate = cal.getTime();
		setMaxSelectableDate(maxSelectableDate);

		this.calendarButton = new JButton();
		if (calendarIcon != null) {
			this.calendarButton.setIcon(calendarIcon);
		}
		// The button cannot take focus, so clicking it leaves focus where it was.
		this.calendarButton.setFocusable(false);
		this.calendarButton.setMargin(new Insets(0, 0, 0, 0));
		this.calendarButton.addActionListener(new CalendarButtonListener());
		this.calendarButton.setMnemonic(KeyEvent.VK_C);
		this.calendarButton.setMargin(new Insets(0, 0, 0, 0));
		this.calendarButton.setName("jButton_calendar");

		this.add(this.calendarButton, BorderLayout.EAST);

		this.add(this.dateEditor.getUiComponent(), BorderLayout.CENTER);

		this.jcalendar.getDayChooser().setDateEditor(this.dateEditor);
		// only hide the popup when a date was chosen, the calendar is closed or the popup was cancelled
		this.popup = new JPopupMenu() {

			private static final long serialVersionUID = 1L;

			@Override
			public void setVisible(boolean b) {
				// Showing always passes; hiding passes only if a date was selected, the popup
				// counts as closed, or the client property is true, and any other hide request is
				// ignored.
				Boolean value = (Boolean) this.getClientProperty("JPopupMenu.firePopupMenuCanceled");
				if (b || (!b && CustomDateChooser.this.dateSelected) || (!b && CustomDateChooser.this.calendarNotExists)
						|| (value != null && !b && value)) {
					super.setVisible(b);
				}
			}
		};

		this.popup.setLightWeightPopupEnabled(true);
		this.popup.add(this.jcalendar);

		this.jcalendar.getDayChooser().getCloseButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag is set before hiding so the setVisible override lets the hide through
				// and the next button click opens the popup again.
				CustomDateChooser.this.calendarNotExists = true;
				CustomDateChooser.this.popup.setVisible(false);
			}
		});

		this.jcalendar.getDayChooser().getTodayButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// This must run first because every later step reads today's fields back through
				// getCalendar, which rebuilds them from the editor's date.
				CustomDateChooser.this.setDate(new Date());
				CustomDateChooser.this.jcalendar.getMonthChooser()
						.setMonth(CustomDateChooser.this.getCalendar().get(Calendar.MONTH));
				CustomDateChooser.this.jcalendar.getYearChooser()
						.setYear(CustomDateChooser.this.getCalendar().get(Calendar.YEAR));
				CustomDateChooser.this.jcalendar.getDayChooser()
						.selectDay(CustomDateChooser.this.getCalendar().get(Calendar.DAY_OF_MONTH));

				// The month label and the month value are set separately, so both calls are needed
				// to show the new month.
				CustomDateChooser.this.jcalendar.getMonthSelectionPanel()
						.setMonthLabel(CustomDateChooser.this.getCalendar().get(Calendar.MONTH));
				CustomDateChooser.this.jcalendar.getMonthSelectionPanel()
						.setMonth(CustomDateChooser.this.getCalendar().get(Calendar.MONTH));

				CustomDateChooser.this.jcalendar.getYearChooser()
						.setYearLabel(CustomDateChooser.this.jcalendar.getYearChooser().getYear());
				CustomDateChooser.this.calendarNotExists = true;
				CustomDateChooser.this.popup.setVisible(false);
			}
		});

		this.calendarButton.addMouseListener(new CalendarButtonMouseListener());
		this.popup.addPopupMenuListener(createPopupMenuListener());

		this.keyEventListener = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				// The cast holds because addNotify registers this listener with KEY_EVENT_MASK
				// only.
				int code = ((KeyEvent) event).getKeyCode();
				if (code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_ALT || code == KeyEvent.VK_WINDOWS) {
					CustomDateChooser.this.isFocusChanged = true;
				}
			}
		};

		this.isInitialized = true;
	}

	public Date getDate() {
		return this.dateEditor.getDate();
	}

	public void setDate(Date date) {
		this.dateEditor.setDate(date);
		// Invalidating the parent makes the next layout pass size the editor for the new text.
		if (this.getParent() != null) {
			this.getParent().invalidate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// dateEditor is null until the constructor creates it, so the guard covers any call made
		// before then.
		if (this.dateEditor != null) {
			this.dateEditor.setEnabled(enabled);
			this.calendarButton.setEnabled(enabled);
		}
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	public CustomCalendar getJCalendar() {
		return this.jcalendar;
	}

	public CustomTextFieldDateEditor getDateEditor() {
		return this.dateEditor;
	}

	public void setMaxSelectableDate(Date maxSelectableDate) {
		this.jcalendar.setMaxSelectableDate(maxSelectableDate);
		this.dateEditor.setMaxSelectableDate(maxSelectableDate);
	}

	public void setMinSelectableDate(Date minSelectableDate) {
		this.jcalendar.setMinSelectableDate(minSelectableDate);
		this.dateEditor.setMinSelectableDate(minSelectableDate);
	}

	/**
	 * Builds a new Calendar on each call, so changing the result does not change the chooser;
	 * returns null when the editor has no date.
	 */
	public Calendar getCalendar() {
		java.util.Date date = this.getDate();
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	private class CalendarButtonMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			CustomDateChooser.this.calendarActivated = true;

		}

		@Override
		public void mouseExited(MouseEvent e) {
			CustomDateChooser.this.calendarActivated = false;

		}

	}

	private class DatePropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// A "day" event acts only while the popup is visible; both flags are set before
			// setVisible(false) so the override permits the hide.
			if (evt.getPropertyName().equals("day")) {
				if (CustomDateChooser.this.popup.isVisible()) {
					CustomDateChooser.this.dateSelected = true;
					CustomDateChooser.this.calendarNotExists = true;
					CustomDateChooser.this.popup.setVisible(false);
					CustomDateChooser.this.setDate(CustomDateChooser.this.jcalendar.getCalendar().getTime());
				}
			} else if (evt.getPropertyName().equals("date")) {
				// Dates from the editor are re-fired from this panel for outside listeners; a
				// "date" event from any other source is written into the editor.
				if (evt.getSource() == CustomDateChooser.this.dateEditor) {
					CustomDateChooser.this.firePropertyChange("date", evt.getOldValue(), evt.getNewValue());
				} else {
					CustomDateChooser.this.setDate((java.util.Date) evt.getNewValue());
				}
			}
		}
	}

	private PopupMenuListener createPopupMenuListener() {
		return new PopupMenuListener() {

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {

				// Example: with the popup open, a press on the button cancels it while
				// calendarActivated is true, so the flag stays false and the button's action then
				// only sets it to true without reopening; a press elsewhere sets it to true at
				// once.
				CustomDateChooser.this.calendarNotExists = !CustomDateChooser.this.calendarActivated;
				if (CustomDateChooser.this.isFocusChanged) {
					CustomDateChooser.this.calendarNotExists = true;
					CustomDateChooser.this.isFocusChanged = false;
				}

			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

		};
	}

	private class CalendarButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (CustomDateChooser.this.calendarNotExists) {
				// Aligns the popup's right edge with the button's right edge: a 24-pixel button
				// and a 250-pixel popup give x = -226.
				int x = CustomDateChooser.this.calendarButton.getWidth() - (int) CustomDateChooser.this.popup
						.getPreferredSize().getWidth();
				int y = CustomDateChooser.this.calendarButton.getY() + CustomDateChooser.this.calendarButton.getHeight();
				Calendar c = Calendar.getInstance();
				Date d = CustomDateChooser.this.dateEditor.getDate();
				// Without an editor date the popup opens on the current date and dateSelected
				// stays false.
				CustomDateChooser.this.dateSelected = false;
				if (d != null) {
					c.setTime(d);
					CustomDateChooser.this.dateSelected = true;
				}
				CustomDateChooser.this.jcalendar.setCalendar(c);
				CustomDateChooser.this.jcalendar.getMonthSelectionPanel().setMonthLabel(c.get(Calendar.MONTH));
				CustomDateChooser.this.jcalendar.getYearChooser().setYearLabel(c.get(Calendar.YEAR));
				CustomDateChooser.this.popup.show(CustomDateChooser.this.calendarButton, x, y);
				CustomDateChooser.this.calendarNotExists = false;
				CustomDateChooser.this.isFocusChanged = false;
			} else {
				// A click while the popup counts as open only marks it closed and does not reopen
				// it.
				CustomDateChooser.this.calendarNotExists = true;
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The key listener is application-wide, so it is active only while this panel is
		// displayable and is removed again in removeNotify.
		Toolkit.getDefaultToolkit().addAWTEventListener(this.keyEventListener, AWTEvent.KEY_EVENT_MASK);
	}

	@Override
	public void removeNotify() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(this.keyEventListener);
		super.removeNotify();
	}

	/**
	 * Detaches the shared listener so later editor changes no longer reach this panel.
	 */
	public void cleanup() {
		this.jcalendar.removePropertyChangeListener(this.datePropertyChangeListener);
		this.dateEditor.removePropertyChangeListener(this.datePropertyChangeListener);
	}

}
