/*
 * Runs a puzzle game only after a launch-based trial billing check allows it. On the first start,
 * TrialOnLaunches decides whether the MIDlet may run: if it refuses, the MIDlet destroys itself;
 * otherwise a static flag records the pass. Each later start skips the check, and startTrial
 * builds and shows the canvas once per instance.
 */
package torrania;

import com.brabetix.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TrialMidlet extends MIDlet {
    public boolean started = false;
    private PuzzleCanvas screen;
    private Display display;
    /**
     * Static, so the flag lasts as long as the class stays loaded, and a resume after pauseApp
     * passes straight through.
     */
    private static boolean isMasTrialStarted = false;
    public TrialMidlet() {
        super();
        display = Display.getDisplay(this);
    }

    protected void startApp() throws MIDletStateChangeException {

        // The trial billing check runs only once per session
        if (!isMasTrialStarted) {
            if (!TrialOnLaunches.checkOnLaunchesBilling(this)) {
                notifyDestroyed();
                // The return keeps startTrial from running after the MIDlet has asked to be
                // destroyed.
                return;
            } else {
                isMasTrialStarted = true;
            }
        }
        startTrial();
    }

    public final void startTrial() {

        // Guards against a second canvas when startApp is called again after a pause.
        if (!started) {
            started = true;
            screen = new PuzzleCanvas(this);
            showScreen();
        }
    }

    public final void exitApp() {
        destroyApp(false);
    }

    public final void pauseApp() {
    }

    protected final void showScreen() {
        try {
            screen = new PuzzleCanvas(this);
            screen.startGame();
            display.setCurrent(screen);
        } catch (Exception e) {

            // A failure here is only printed, so the current display stays unchanged.
            System.out.println(e);
        }
    }

    /**
     * The unconditional flag is not checked; the MIDlet always reports itself destroyed.
     */
    public final void destroyApp(final boolean unconditional) {
        notifyDestroyed();
    }

}
