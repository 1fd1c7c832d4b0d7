package torrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class PlayTest {

    // The story's picture, its text in lines of the box's width and pages of four,
    // then play: lifts and puts on the board cell under the cursor in every view, the refused
    // lift and put, the timer and a prize.
    @Test
    public void storyThenPlay() throws Exception {
        Phone.launch("memory");
        Phone.press('5');
        Phone.press('5');
        Phone.waitFor(Phone.STORY, 2000);
        assertEquals(0, Phone.get("textLoaded"));
        Phone.press('1');
        Vector lines = (Vector) Phone.field("textLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth((String) lines.elementAt(i)) <= 104);
            text.append(lines.elementAt(i));
        }
        assertEquals(((String[]) Phone.field("storyIntro"))[1], text.toString());
        Phone.press(Phone.RIGHT, 9);
        assertEquals((lines.size() + 3) / 4 - 1, Phone.get("pageIndex"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(Phone.GAME, 2000);
        long started = System.currentTimeMillis();
        int startTime = Phone.get("timeLeft");

        byte[] board = (byte[]) Phone.field("board");
        Phone.press('5');
        assertEquals(0, Phone.get("tileLifted"));
        Phone.moveTo(3, 0);
        Phone.press(Phone.SELECT);
        assertEquals(0, board[3]);
        Phone.moveTo(2, 0);
        // The board cell under screen cell (2,0) in views 0..3.
        int[] cells = {2, 18, 33, 17};
        for (int view = 0; view < 4; view++) {
            Phone.press('5');
            assertEquals(1, board[cells[view]]);
            Phone.press('5');
            assertEquals(0, board[cells[view]]);
            Phone.press(Phone.POUND);
        }
        Phone.press(Phone.STAR);
        assertEquals(3, Phone.get("rotation"));
        // A stack of 10 takes more blocks than the early levels hold.
        board[17] = 10;
        Phone.press('5');
        assertEquals(1, Phone.get("tileLifted"));
        assertEquals(10, board[17]);

        // The first prize is rolled at 165 s; the cursor then walks onto it. A second ends on the
        // first frame after 1000 ms, so slow frames stretch it, but never to two.
        while ((Phone.get("timeLeft") > 165 || Phone.get("prizeState") == 5) && System.currentTimeMillis() - started < 40000) {
            Thread.sleep(5);
        }
        long elapsed = System.currentTimeMillis() - started;
        assertTrue(elapsed + " ms", elapsed > (startTime - 166) * 1000L && elapsed < (startTime - 165) * 2000L);
        // Once the frame that rolled it has ended.
        Thread.sleep(50);
        int money = Phone.get("money");
        int time = Phone.get("timeLeft");
        int prize = Phone.get("prizeTile");
        int type = Phone.get("prizeType");
        Phone.moveTo(prize / 6, prize % 6);
        // Read at once: a prize taken within the second of its roll lets the next frame roll again.
        int timeChange = Phone.get("timeLeft") - time;
        int[] moneyChange = {0, 0, 10, -10};
        assertEquals(money + moneyChange[type], Phone.get("money"));
        assertTrue(type + ": " + timeChange, type == 0 ? timeChange > 0 : type == 1 ? timeChange < -4 : timeChange > -5);
    }

    // The pause menu's blueprint and back, resume, and the way to the main menu.
    @Test
    public void pauseMenu() throws Exception {
        Phone.launch("memory");
        Phone.startLevel(0);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, Phone.get("inMenu"));
        Phone.press('5');
        Phone.waitFor(16, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(Phone.GAME, 2000);
        assertEquals(0, Phone.get("inMenu"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press('5');
        assertEquals(0, Phone.get("inMenu"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor(Phone.MENU, 2000);
    }

    // Time running out shows the fail screen, then the main menu, even with a board matching the
    // target.
    @Test
    public void timeRunningOutFails() throws Exception {
        Phone.launch("memory");
        Phone.startLevel(0);
        // Running out of time by keys would take three minutes.
        Phone.set("timeLeft", new Integer(0));
        Phone.set("board", ((byte[]) Phone.field("targetBoard")).clone());
        Phone.waitFor(17, 2000);
        Phone.press('5');
        Phone.waitFor(Phone.MENU, 2000);
    }
}
