package torrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    // Left and right wrap over the four entries; the fourth, exit, ends the MIDlet.
    @Test
    public void menuWrapsAndExitEndsMidlet() throws Exception {
        Phone.launch("memory");
        Phone.press(Phone.RIGHT, 4);
        assertEquals(0, Phone.get("menuIndex"));
        Phone.press(Phone.LEFT);
        assertEquals(3, Phone.get("menuIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TrialMidlet);
    }

    // Help scrolls by itself, back on up, forward faster on down, slow again on release;
    // right soft key or clear goes back to the menu.
    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception {
        Phone.launch("memory");
        Phone.press(Phone.RIGHT);
        Phone.press('5');
        Phone.waitFor(Phone.HELP, 2000);
        assertTrue(scrolled(500) > 0);
        Phone.display().keyPressed(Phone.UP);
        assertTrue(scrolled(500) < 0);
        Phone.display().keyReleased(Phone.UP);
        Thread.sleep(200);
        Phone.display().keyPressed('8');
        Thread.sleep(250);
        assertEquals(2, Phone.get("scrollStep"));
        Phone.display().keyReleased('8');
        Thread.sleep(200);
        assertEquals(1, Phone.get("scrollStep"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(Phone.MENU, 2000);

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(Phone.ABOUT, 2000);
        Phone.press(Phone.CLEAR);
        Phone.waitFor(Phone.MENU, 2000);
    }

    private static int scrolled(long millis) throws Exception {
        Thread.sleep(150);
        int start = Phone.get("textOffset");
        Thread.sleep(millis);
        return Phone.get("textOffset") - start;
    }
}
