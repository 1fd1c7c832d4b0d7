package torrania;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Helpers shared by the screens of PuzzleCanvas: key mapping, soft key labels, images, the save
 * record and text wrapping.
 */
public final class GameUtil {

    private static final String RECORD_STORE = "torrania";
    /**
     * Soft key labels by the code that drawSoftKeys takes; null draws nothing.
     */
    private static final String[] SOFT_KEY_LABELS = {null, "确定", "返回", null, "菜单", null, "跳过"};

    // Maps a device key code to the game's key number: digits 0..9, up 10, down 11, left 12,
    // right 13, left soft 14, right soft 15, select 16, send 17, clear 18, '#' 35, '*' 42, else 0.
    public static int mapKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case -1:
                return 10;
            case -2:
                return 11;
            case -3:
                return 12;
            case -4:
                return 13;
            case -6:
                return 14;
            case -7:
                return 15;
            case -5:
                return 16;
            case -10:
                return 17;
            case -8:
                return 18;
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
                return keyCode;
            default:
                return 0;
        }
    }

    // Draws the left and right soft key labels in the bottom corners.
    public static void drawSoftKeys(byte left, byte right, Graphics g, int width, int height) {
        if (SOFT_KEY_LABELS[left] != null) {
            g.drawString(SOFT_KEY_LABELS[left], 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (SOFT_KEY_LABELS[right] != null) {
            g.drawString(SOFT_KEY_LABELS[right], width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(path).append(": ").append(e).toString());
            return null;
        }
    }

    // Reads the save record; count zeros while nothing is stored.
    public static int[] loadRecords(int count) {
        int[] data = new int[count];
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    for (int i = 0; i < count; i++) {
                        data[i] = in.readInt();
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void saveRecords(int[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < data.length; i++) {
                out.writeInt(data[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, record, 0, record.length);
                } else {
                    store.addRecord(record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Splits text into lines no wider than width, each broken after the last of breakChars that
    // fits, or at the width where the line holds none.
    public static Vector wrapText(String text, Font font, int width, String breakChars) {
        Vector lines = new Vector();
        int start = 0;
        int lastBreak = -1;
        for (int i = 0; i < text.length(); i++) {
            if (font.substringWidth(text, start, i - start + 1) > width) {
                int end = lastBreak >= start ? lastBreak + 1 : Math.max(i, start + 1);
                lines.addElement(text.substring(start, end));
                start = end;
                i = end - 1;
                lastBreak = -1;
            } else if (breakChars.indexOf(text.charAt(i)) >= 0) {
                lastBreak = i;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }
}
