/*
 * Plays levels to their end through the emulator and checks the money and unlocks that the save
 * record holds. The first test wins level 1 by keys, reads the record, exits, and relaunches on
 * the same file store to see the values loaded back. The second plants a save that opens level 12
 * and follows its ending to the main menu. Both lean on Phone's shared canvas: launch first, then
 * startLevel, then key presses and state waits.
 */
package torrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

public class WinTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    // Level 1 won by keys adds reward + 5 x seconds left, unlocks level 2, saves both, and the
    // next launch finds them in the record store.
    @Test
    public void winIsRewardedSavedAndKeptForNextLaunch() throws Exception {
        // Set before the file-backed launch, so the record store sits under the rule's folder,
        // which the rule deletes afterwards.
        System.setProperty("user.home", this.home.getRoot().getPath());
        Phone.launch("file");
        Phone.startLevel(0);
        byte[] board = (byte[]) Phone.field("board");
        byte[] target = (byte[]) Phone.field("targetBoard");
        // Moves one block at a time from a cell above its target to one below it, until every cell
        // matches. board is the canvas's own array, so each press shows in it. Example: cell 0 at
        // 3 against target 1 and cell 5 at 0 against target 2 takes two lifts and puts.
        for (int from = 0; from < 36; from++) {
            for (int to = 0; to < 36; to++) {
                while (board[from] > target[from] && board[to] < target[to]) {
                    Phone.moveTo(from % 6, from / 6);
                    Phone.press('5');
                    Phone.moveTo(to % 6, to / 6);
                    Phone.press(Phone.SELECT);
                }
            }
        }
        // timeLeft is read on the win screen because the reward counts the seconds left then; 40 s
        // gives 100 + 200 = 300.
        Phone.waitFor(9, 2000);
        int timeLeft = Phone.get("timeLeft");
        Phone.press('5');
        Phone.waitFor(13, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(18, 2000);
        // Index 17 holds money and index 2 the unlock of level 2.
        int[] saved = GameUtil.loadRecords(18);
        assertEquals(100 + 5 * timeLeft, saved[17]);
        assertEquals(1, saved[2]);
        Phone.press('5');
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(Phone.LEVEL_SELECT, 2000);
        // Back at the menu, left wraps to exit, so the MIDlet ends before the relaunch.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT);
        Phone.press('5');
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TrialMidlet);

        Phone.launch("file");
        assertEquals(100 + 5 * timeLeft, Phone.get("money"));
        assertEquals(1, ((int[]) Phone.field("saveData"))[2]);
    }

    // The ending of level 12 leads through the congratulations screen to the main menu.
    @Test
    public void lastLevelEndsWithCongratulations() throws Exception {
        Phone.launch("memory");
        // Reaching level 12 by keys would take many minutes: the record of a player who did.
        ((int[]) Phone.field("saveData"))[12] = 1;
        // 40000 is the full cost of level 12, since money reads 0 once it starts.
        Phone.set("money", new Integer(40000));
        Phone.startLevel(11);
        assertEquals(12, Phone.get("level"));
        assertEquals(0, Phone.get("money"));
        Phone.set("board", ((byte[]) Phone.field("targetBoard")).clone());
        Phone.waitFor(9, 2000);
        int timeLeft = Phone.get("timeLeft");
        Phone.press('5');
        Phone.press('5');
        Phone.waitFor(18, 2000);
        assertEquals(100000 + 5 * timeLeft, GameUtil.loadRecords(18)[17]);
        Phone.press('5');
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(20, 2000);
        Phone.press('5');
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(Phone.MENU, 2000);
    }
}
