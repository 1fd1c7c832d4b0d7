package torrania;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.brabetix.billing.midp.TrialOnLaunches;

/**
 * Starts the MIDlet in MicroEmulator as the phone does, sends the key codes that the emulator
 * sends, and reads the canvas's state.
 */
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int CLEAR = -8;
    static final int POUND = 35;
    static final int STAR = 42;

    static final int MENU = 5;
    static final int GAME = 6;
    static final int LEVEL_SELECT = 10;
    static final int HELP = 12;
    static final int ABOUT = 14;
    static final int STORY = 15;

    static PuzzleCanvas canvas;

    // Launches the MIDlet, paid by this call, and waits for the main menu.
    static void launch(String rms) throws Exception {
        if (canvas != null && MIDletBridge.getCurrentMIDlet() != null) {
            // The running game's loop ends its MIDlet before the next one starts.
            set("running", Boolean.FALSE);
            ((Thread) field("thread")).join(3000);
        }
        TrialOnLaunches.setPaid(true);
        start(rms);
        attach();
        waitFor(MENU, 8000);
    }

    // Starts the MIDlet as the phone does, with its record store in memory or in files.
    static void start(String rms) {
        org.microemu.app.Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "torrania.TrialMidlet"});
    }

    // Waits for the MIDlet to show its canvas.
    static void attach() throws Exception {
        for (int i = 0; i < 200 && !(display().getCurrent() instanceof PuzzleCanvas); i++) {
            Thread.sleep(10);
        }
        canvas = (PuzzleCanvas) display().getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Presses and releases a key, returning once a frame has taken the press.
    static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(150);
        for (int i = 0; i < 100 && get("keyAction") != 0; i++) {
            Thread.sleep(20);
        }
        if (MIDletBridge.getMIDletAccess() != null) {
            display().keyReleased(keyCode);
        }
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    // Moves the cursor to a screen cell.
    static void moveTo(int column, int row) throws Exception {
        while (get("cursorX") != column) {
            press(get("cursorX") < column ? RIGHT : LEFT);
        }
        while (get("cursorY") != row) {
            press(get("cursorY") < row ? DOWN : UP);
        }
    }

    static void waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (get("state") != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(state, get("state"));
    }

    // From the main menu: level select, start the level shown after moving right, then the story.
    static void startLevel(int rightPresses) throws Exception {
        press('5');
        waitFor(LEVEL_SELECT, 2000);
        press(RIGHT, rightPresses);
        press('5');
        waitFor(STORY, 2000);
        press('5');
        press(LEFT_SOFT);
        waitFor(GAME, 2000);
    }

    private static Field declared(String name) throws Exception {
        Field field = PuzzleCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object field(String name) throws Exception {
        return declared(name).get(canvas);
    }

    static int get(String name) throws Exception {
        Object value = field(name);
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
    }

    // Puts the canvas into a state that keys would take minutes to reach.
    static void set(String name, Object value) throws Exception {
        declared(name).set(canvas, value);
    }
}
