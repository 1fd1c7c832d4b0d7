package torrania;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest {

    // Level select wraps at 1 and 12, a locked level and one the money does not cover cannot
    // start, an open one is paid and saved at once; clear goes back to the menu.
    @Test
    public void levelSelectWrapsRefusesAndPays() throws Exception {
        Phone.launch("memory");
        Phone.press('5');
        Phone.waitFor(Phone.LEVEL_SELECT, 2000);
        Phone.press(Phone.CLEAR);
        Phone.waitFor(Phone.MENU, 2000);
        Phone.press('5');
        Phone.press(Phone.LEFT);
        assertEquals(12, Phone.get("selectedLevel"));
        Phone.press(Phone.RIGHT, 2);
        assertEquals(2, Phone.get("selectedLevel"));
        // Money that winning level 1 by keys would bring, and then level 2 open with less money
        // than its cost of 100, as after losing it.
        Phone.set("money", new Integer(150));
        Phone.press('5');
        assertEquals(Phone.LEVEL_SELECT, Phone.get("state"));
        ((int[]) Phone.field("saveData"))[2] = 1;
        Phone.set("money", new Integer(99));
        Phone.press(Phone.SELECT);
        assertEquals(Phone.LEVEL_SELECT, Phone.get("state"));
        Phone.set("money", new Integer(150));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(Phone.STORY, 2000);
        assertEquals(2, Phone.get("level"));
        assertEquals(50, GameUtil.loadRecords(18)[17]);
    }
}
