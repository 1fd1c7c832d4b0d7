package torrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.brabetix.billing.midp.TrialOnLaunches;

public class LaunchTest {

    // Unpaid the MIDlet ends at once; paid it shows splash screens 1..3, then the menu, which a
    // pause and resume (startApp again) keeps.
    @Test
    public void billingCheckDecidesAndSplashesLeadToMenu() throws Exception {
        TrialOnLaunches.setPaid(false);
        Phone.start("memory");
        assertNull(MIDletBridge.getCurrentMIDlet());

        TrialOnLaunches.setPaid(true);
        Phone.start("memory");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof TrialMidlet);
        Phone.attach();
        String seen = "";
        long end = System.currentTimeMillis() + 8000;
        while (Phone.get("state") != Phone.MENU && System.currentTimeMillis() < end) {
            String state = Integer.toString(Phone.get("state"));
            if (!seen.endsWith(state)) {
                seen += state;
            }
            Thread.sleep(20);
        }
        assertEquals(Phone.MENU, Phone.get("state"));
        assertTrue(seen, seen.endsWith("123") || seen.endsWith("1234"));
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // A new canvas would be shown by the emulator's event thread.
        Thread.sleep(500);
        assertSame(Phone.canvas, Phone.display().getCurrent());
        assertEquals(Phone.MENU, Phone.get("state"));
    }
}
