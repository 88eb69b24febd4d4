/*
 * Drives a CustomDateChooser in a real frame on the event dispatch thread. It opens the calendar
 * popup with its button, clicks day 21 in the day panel, then reopens the popup and clicks the
 * today button, recording popup visibility and the chosen dates along the way. The asserts run
 * afterwards on the test thread, reading results from arrays that the lambda fills. The test needs
 * a display because it shows a real window.
 */
package com.zennerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display: the README runs the tests under xvfb-run. */
public class CustomDateChooserTest
{
    /**
     * Searches the component tree depth-first and returns the first visible JButton whose text
     * matches, or null if there is none. Hidden buttons with the same text are skipped.
     */
    private static JButton button(Container theContainer, String theText)
    {
        for (Component aComponent : theContainer.getComponents())
        {
            if (aComponent instanceof JButton && theText.equals(((JButton) aComponent).getText()) && aComponent.isVisible())
                return (JButton) aComponent;
            if (aComponent instanceof Container)
            {
                JButton aButton = button((Container) aComponent, theText);
                if (aButton != null)
                    return aButton;
            }
        }
        return null;
    }

    @Test
    public void pickingADayInThePopupSetsTheFieldsDate() throws Exception
    {
        // The calendar is cleared first so the date has no time of day. Setting 5 March 2024 makes
        // the day panel show March, where day 21 is then picked.
        Calendar aMarch = Calendar.getInstance();
        aMarch.clear();
        aMarch.set(2024, Calendar.MARCH, 5);
        // The lambda can only capture effectively final locals, so results come back through these
        // arrays.
        Date[] aPicked = new Date[2];
        boolean[] aShown = new boolean[2];
        // Swing components are created and clicked on the event dispatch thread. invokeAndWait
        // blocks until every step has run, so the asserts below see the filled arrays.
        SwingUtilities.invokeAndWait(() -> {
            JFrame aFrame = new JFrame("date");
            CustomDateChooser aChooser = new CustomDateChooser(null, "yyyy-MM-dd", "Date of birth");
            aFrame.add(aChooser);
            aFrame.pack();
            aFrame.setVisible(true);
            aChooser.setDate(aMarch.getTime());

            aChooser.calendarButton.doClick();
            aShown[0] = aChooser.popup.isVisible();
            button(aChooser.getJCalendar().getDayChooser().getDayPanel(), "21").doClick();
            // Picking a day is expected to close the popup.
            aShown[1] = aChooser.popup.isVisible();
            aPicked[0] = aChooser.getDate();

            aChooser.calendarButton.doClick();
            aChooser.getJCalendar().getDayChooser().getTodayButton().doClick();
            aPicked[1] = aChooser.getDate();
            aFrame.dispose();
        });
        assertTrue(aShown[0]);
        assertFalse(aShown[1]);
        Calendar aResult = Calendar.getInstance();
        aResult.setTime(aPicked[0]);
        assertEquals(2024, aResult.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, aResult.get(Calendar.MONTH));
        assertEquals(21, aResult.get(Calendar.DAY_OF_MONTH));
        Calendar aToday = Calendar.getInstance();
        aResult.setTime(aPicked[1]);
        // Today is compared by year and day of year only, because the time of day differs from the
        // current time.
        assertEquals(aToday.get(Calendar.YEAR), aResult.get(Calendar.YEAR));
        assertEquals(aToday.get(Calendar.DAY_OF_YEAR), aResult.get(Calendar.DAY_OF_YEAR));
    }
}
