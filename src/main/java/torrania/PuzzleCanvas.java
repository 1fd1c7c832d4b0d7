/*
 * Runs a block-stacking puzzle on a 128x128 screen, where the player moves a cursor over a 6x6
 * board, lifts one block from a cell, drops it on another and must match a target height map
 * before a countdown ends. run() repaints about every 100 ms and raises secondTick for one frame
 * after each second. paint() dispatches on state, and each draw method both renders and reads the
 * one-shot keyAction to choose the next state. Board cells are read through getTile and written
 * through adjustTile, which share one rotation mapping. Progress, money and the sound choice live
 * in saveData and are persisted through GameUtil records.
 */
package torrania;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen 128x128 game canvas holding the whole state machine; paint() draws one frame per
 * state and run() drives about ten frames a second. Levels are numbered 1 to 12, and index 0 of
 * levelData, levelNames, storyIntro and storyEnd is a placeholder so a level number indexes them
 * directly.
 */
public final class PuzzleCanvas extends FullCanvas implements Runnable {

    /**
     * Cursor animation frame; drawTile keeps it in 1..3 so it can index cursorImages[animFrame -
     * 1].
     */
    private byte animFrame = 0;
    private int messageTimer = 0;
    /**
     * Each entry holds its own index, so a test against keyCodes[5] is a test against the code 5
     * that handleGameKey also handles.
     */
    private final int[] keyCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    // Level data: {[0]=type, [1]=timeLimit, [2]=imageIndex, [3]=cost, [4]=reward, [5]=prizeFrequency, [6]=prizeValue}
    private final int[][] levelData = {
        {0, 0, 0, 0, 0, 0, 0},
        {1, 180, 4, 0, 100, 15, 10},
        {2, 180, 2, 100, 200, 15, 20},
        {3, 180, 3, 200, 300, 15, 30},
        {1, 110, 4, 300, 500, 15, 40},
        {2, 120, 2, 500, 1000, 15, 60},
        {3, 120, 3, 1000, 2000, 15, 80},
        {1, 150, 4, 2500, 5000, 15, 100},
        {2, 110, 2, 8000, 15000, 15, 200},
        {4, 140, 3, 12000, 20000, 15, 500},
        {4, 150, 4, 15000, 30000, 15, 600},
        {4, 150, 2, 25000, 50000, 15, 800},
        {4, 180, 3, 40000, 100000, 15, 1000}
    };
    /**
     * Scroll position of drawScrollText in pixels; it starts at 20 and is put back to 20 when the
     * text is closed, so each opening starts at the same place.
     */
    private int textOffset = 20;
    /**
     * True while the pause menu replaces the play screen in state 6; checkBoard is not called
     * then, so the countdown stops while paused.
     */
    private boolean inMenu = false;
    private boolean running;
    /**
     * True while a block taken from a cell is held; it is cleared in releaseLevelImages so a new
     * level never starts with a block in hand.
     */
    private boolean tileLifted;
    /**
     * Set by keyReleased and consumed at the end of paint, where it also clears lastKey.
     */
    private boolean keyReleased;
    private boolean extraUnlocked = false;
    private boolean secondTick;
    /**
     * Stored inverted in saveData[0]: 0 means sound on, any other value means off.
     */
    private boolean soundOn;
    private boolean blinkOn;
    /**
     * Slots 0..4 are composed into boardImage by loadLevelImages and then dropped; slot 2 also
     * holds the money icon that level select draws, so loadResources must reload it.
     */
    private Image[] images = new Image[5];
    /**
     * Prebuilt 128x128 backdrop of a level with its target mini-map; drawGame and the pause menu
     * draw it instead of recomposing the pieces each frame.
     */
    private Image boardImage;
    /**
     * Level picture chosen in level select; it stays loaded during play because drawBlueprint
     * shows it.
     */
    private Image previewImage;
    private final String[] levelNames = {
        "", "明天广场", "国家博物馆", "国际学校", "艺术中心",
        "汽车城", "国际网球中心", "海鲜城", "五环大楼",
        "跨海大桥", "娱乐城", "第五大道", "世纪大楼"
    };
    private byte cursorX;
    private byte cursorY;
    /**
     * 36 block counts, one per cell, stored at row * 6 + column in board coordinates, which differ
     * from screen coordinates when rotation is not 0.
     */
    private byte[] board;
    /**
     * Same layout as board; the level is won when every one of the 36 cells equals this array.
     */
    private byte[] targetBoard;
    private Image[] cursorImages;
    private int frameCount = 0;
    private DirectGraphics gfx;
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private byte level;
    private Graphics canvasGraphics;
    /**
     * 0 loads resources, 1..3 are splash screens, 5 is the main menu, 10 level select, 7 loads a
     * level, 15 and 18 are the intro and end stories, 6 is play, 9 success, 13 reward, 17 failure,
     * 16 blueprint, 12 and 14 scrolling texts, 20 the final message.
     */
    private byte state;
    /**
     * Per-mover animation steps for drawMovers; indices 1 and 2 start at 60, outside their drawing
     * ranges, so those movers stay hidden until the first reset.
     */
    private int[] animCounters = {0, 60, 60};
    /**
     * Persists while a key is held, until paint sees the release, which lets drawSoundSettings
     * react to a held key.
     */
    private int lastKey;
    private int money;
    /**
     * One-shot copy of the pressed code; paint sets it back to 0 after every frame, so each press
     * acts on one frame only.
     */
    private int keyAction;
    /**
     * View rotation 0..3; getTile and adjustTile turn screen cursor cells into board cells with
     * it, and loading a level resets it to 0.
     */
    private byte rotation;
    private final String[] storyIntro = {
        "",
        "你好，我叫青城。 虽然你是公司董事长的女儿，但我希望你依然是一个称职的助理，要不我一样有解雇你的权利！这是你负责的第一个项目，我希望你能在半年内完成这个项目。协助各个方面的工作就交给你了。",
        "国家博物馆虽然从项目施工上没有什么难度，但对方对质量的要求极为严格，希望你能够出色完成。 如果你无法完成工作请尽早通知我！",
        "在国外有个项目同时开始，我会经常出差，那这个项目就多多拜托给你了。",
        "什么？做你男朋友？。。。我还没有这个心理准备。。。对不起",
        "汽车城是今年的一个重大工程。公司上下都十分重视，希望感情的事情不要影响到我们之间的合作，我希望能够重新看到忘我工作的魅力女孩。",
        "今年的年度设计是一座世纪大厦，我会全力准备，我一定要胜出！其他的项目先交给你了！",
        "头好痛。。。我好像生病了。。。可是项目还没有完成。。。",
        "这个星期公司开年会，我们做完这个项目，就可以好好轻松一下了。",
        "为什么这两天总是躲着我？公司也不来了，整天呆在工地上做什么啊？是不是我做错什么事了？",
        "从未感觉过天有这么蓝，心情又这么好，连原来已经没有希望的娱乐城项目居然也中标了。是不是老天以后一直都眷顾我了。",
        "你不想放弃，但是我会放弃，因为我觉得这样抗争很累。但我会和你一起完成这个项目。",
        "你父亲来找过我，如果我能够完成世纪大厦工程，并且得到最高奖，他就会把你嫁给我。他反对我不是因为我的身世，而是不希望找一个趋炎附势的女婿。"
    };
    private final String[] storyEnd = {
        "",
        "原以为你会退缩，没有想到你这么快就完成了这个任务，还算不错，继续努力。",
        "对方对我们的工作给了很好的评价，这里面也有你的功劳，我想以前是我小瞧你了，从这2个项目来看你已经是一个合格的助理了，希望我们能够在以后的项目中精诚合作。",
        "你很有毅力啊，居然吃住到工地上了。要注意休息啊，累坏了我可无法向你爸 交待。",
        "对不起，我还不想找女朋友。我想现在以事业为重。不过我们依然是很好的朋友，不是吗？",
        "我们又一起顺利地完成了一个挑战，真是太高兴了。今天晚上我请你吃饭，好好谢谢你的配合。什么，你想吃大排档。你可真是一个又奇怪又可爱的女孩。",
        "我已经收到了你帮我收集的资料，真是太感谢了。我似乎已经离不开你了，你真是我的左膀右臂！",
        "项目在预期内完成了？是你做的吗？你真是太棒了！",
        "我来给你们介绍一下，这是我朋友兰绮。这是我的助理。。。哎，你生什么气啊。。。",
        "你一定是误会了。兰绮只是我的朋友而已。你说公司里的同事都认为是我的女朋友？天哪，你怎么会相信这个谣言呢，看着我，我要告诉你一件事，我喜欢的是你",
        "我就知道我没有这么幸运了。你的父亲不同意我们来往，原因很简单，我是一个没有任何社会背景的孤儿。我不是你们那个阶层的人。。",
        "一不小心爱上，就无限沉迷，戒都戒不掉，只因为爱你。爱你，就想一直爱下去。",
        "只要能和你在一起，我就是这个世界上最幸福了人了。我爱你。"
    };
    /**
     * Eighteen ints from GameUtil.loadRecords: [0] sound flag, [1..12] unlock flags by level
     * number, [17] money.
     */
    private int[] saveData;
    private long lastSecondTime = 0L;
    private long lastAnimTime = 0L;
    /**
     * Level shown in level select, kept within 1..12 by wrapping.
     */
    private byte selectedLevel = 1;
    /**
     * Shared by the main menu and the pause menu; transitions that leave either menu put it back
     * to 0 where the code needs a fresh start.
     */
    private byte menuIndex = 0;
    private TrialMidlet host;
    private Image storyImage;
    private Image[] moveImages = new Image[4];
    private int scrollStep = 1;
    private int pageIndex;
    private Image[] digitImages = new Image[10];
    /**
     * Level whose preview is loaded; releaseScreenImages sets it to 0 so the next visit to level
     * select reloads the preview.
     */
    private byte lastLevel = 0;
    private long lastBlinkTime = 0L;
    private Image[] prizeImages = new Image[4];
    /**
     * Prize cell as 6 * column + row of screen coordinates, rolled in 0..35.
     */
    private int prizeTile;
    private String message = "";
    private int prizeType = 0;
    /**
     * 0..4 means a prize is shown and counting seconds, 5 means no prize; starting at 4 puts a
     * prize at tile 0 that lasts until the first secondTick spent on it.
     */
    private int prizeState = 4;
    private Random random;
    /**
     * Width of the success wipe bars; set to 0 when a level is solved and advanced by drawSuccess.
     */
    private int wipeProgress;
    /**
     * False until the first key on a story screen; the text is wrapped into textLines only then.
     */
    private boolean textLoaded = false;
    private Thread thread;
    private Image blockImage;
    private int timeLeft;
    /**
     * Slots 1..3 are the splash screens indexed by state and slot 4 is the menu background; slot 0
     * is not used.
     */
    private Image[] screenImages = new Image[5];
    /**
     * Wrapped lines shared by drawStory and drawScrollText; both set it to null when leaving so
     * the next text is wrapped anew.
     */
    private Vector textLines;

    /**
     * Leaves state at 0 so the first paint loads resources; frames only begin once startGame
     * starts the thread.
     */
    public PuzzleCanvas(TrialMidlet host) {
        this.host = host;
        try {
            this.initRandom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds or removes one block on the board cell under the cursor, taking the view rotation into account.
    private final void adjustTile(boolean add) {
        // Maps the screen cursor to a board cell. Example: rotation 1 with cursor (2, 0) gives
        // column 0 and row 5 - 2 = 3, board index 18, the same cell getTile reads for that screen
        // position.
        byte column;
        byte row;
        switch (this.rotation) {
            case 1:
                column = this.cursorY;
                row = (byte) (5 - this.cursorX);
                break;
            case 2:
                column = (byte) (5 - this.cursorX);
                row = (byte) (5 - this.cursorY);
                break;
            case 3:
                column = (byte) (5 - this.cursorY);
                row = this.cursorX;
                break;
            default:
                column = this.cursorX;
                row = this.cursorY;
                break;
        }
        // No range check here; handleGameKey only removes from a nonzero cell and only adds below
        // 10.
        if (add) {
            this.board[row * 6 + column]++;
            return;
        }
        this.board[row * 6 + column]--;
    }

    // Returns -1 when time is up, 1 when the board matches the target, 0 otherwise.
    private final int checkBoard() {
        // The countdown lives here, so it only runs on play frames; secondTick is true for one
        // frame per second.
        if (this.secondTick) {
            this.timeLeft--;
        }
        if (this.timeLeft <= 0) {
            return -1;
        }
        // Any differing cell ends the scan with 0; all 36 equal means solved.
        for (byte i = 0; i < 36; i++) {
            if (this.board[i] != this.targetBoard[i]) {
                return 0;
            }
        }
        return 1;
    }

    private final void exitGame() {
        this.running = false;
        this.host.exitApp();
    }

    /**
     * Paints a translucent rectangle centred on the screen from a short-per-pixel buffer in
     * DirectGraphics 4444 format.
     */
    private final void fillCenteredBox(int width, int height, short color) {
        short[] pixels = new short[width * height];
        int index = pixels.length;
        while (--index >= 0) {
            pixels[index] = color;
        }
        // Subtraction binds tighter than the shift, so the left edge is (128 - width) / 2; for
        // width 100 that is 14.
        this.gfx.drawPixels(pixels, true, 0, width, 128 - width >> 1, 128 - height >> 1, width, height, 0, 4444);
    }

    private final void drawBackground() {
        this.clearScreen(0);
        // Clears to black first, so screen borders outside the background image are black.
        this.canvasGraphics.drawImage(this.screenImages[4], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
    }

    private final void drawFailScreen() {
        this.clearScreen(0);
        this.canvasGraphics.drawString("工程未完成", 40, 50, 0);
        GameUtil.drawSoftKeys((byte) 1, (byte) 0, this.canvasGraphics, 128, 128);
        // The level cost was already paid in level select, so failing only returns to the main
        // menu after reloading menu resources.
        if (this.keyAction == this.keyCodes[5] || this.keyAction == 14 || this.keyAction == 16) {
            this.releaseLevelImages();
            this.loadResources();
            this.state = 5;
        }
    }

    private final void drawSoundSettings() {
        this.drawBackground();
        GameUtil.drawSoftKeys((byte) 1, (byte) 0, this.canvasGraphics, 128, 128);
        this.fillCenteredBox(100, 100, (short) -32753);
        boolean confirm = false;
        // Confirmation uses the one-shot keyAction, while the on/off choice below reads lastKey
        // and follows a held key.
        if (this.keyAction == 17 || this.keyAction == 14 || this.keyAction == 16) {
            confirm = true;
        }
        if (this.lastKey == 12 || this.lastKey == this.keyCodes[4]) {
            this.soundOn = true;
        }
        if (this.lastKey == 13 || this.lastKey == this.keyCodes[6]) {
            this.soundOn = false;
        }
        this.canvasGraphics.setColor(16777215);
        String onLabel = "开 |";
        this.canvasGraphics.drawString("声音：", 25, 53, 0);
        if (this.soundOn) {
            this.canvasGraphics.drawString(onLabel, 64, 53, 0);
            this.canvasGraphics.setColor(7829367);
            this.canvasGraphics.drawString(" 关", 64 + this.font.stringWidth(onLabel), 53, 0);
            this.canvasGraphics.setColor(16777215);
        } else {
            String offLabel = "开 ";
            this.canvasGraphics.setColor(7829367);
            this.canvasGraphics.drawString(offLabel, 64, 53, 0);
            this.canvasGraphics.setColor(16777215);
            this.canvasGraphics.drawString("| 关", 64 + this.font.stringWidth(offLabel), 53, 0);
        }
        if (confirm) {
            // Written inverted, 0 for on, matching how loadResources reads it back.
            this.saveData[0] = this.soundOn ? 0 : 1;
            GameUtil.saveRecords(this.saveData);
            this.state = 5;
        }
    }

    // Shows a story text page by page; nextState is entered when the player leaves the dialog.
    private final void drawStory(String text, byte nextState) {
        this.clearScreen(0);
        this.canvasGraphics.setColor(16777215);
        // Loaded once per story and set to null when the story ends; nextState 5 is the final
        // message, which uses /mm-5.png, and others use the picture number in column 2 of
        // levelData.
        if (this.storyImage == null) {
            if (nextState == 5) {
                this.storyImage = GameUtil.loadImage("/mm-5.png");
            } else {
                this.storyImage = GameUtil.loadImage(new StringBuffer().append("/mm-").append(this.levelData[this.level][2]).append(".png").toString());
            }
        }
        this.canvasGraphics.drawImage(this.storyImage, 0, 0, 0);
        // The first key only wraps the text to 104 pixels and is consumed, so it cannot also turn
        // a page or close the dialog on the same frame.
        if (!this.textLoaded && this.keyAction != 0) {
            this.textLoaded = true;
            this.textLines = GameUtil.wrapText(text, this.font, 104, " ,.?!");
            this.keyAction = 0;
        }
        // Before any key, only the picture and a blinking arrow toggled every 300 ms are shown.
        if (!this.textLoaded) {
            if (this.blinkOn) {
                this.canvasGraphics.setColor(-2004318072);
                this.gfx.fillTriangle(114, 118, 114, 108, 124, 113, -1426063361);
            }
            if (System.currentTimeMillis() - this.lastBlinkTime > 300L) {
                this.blinkOn = !this.blinkOn;
                this.lastBlinkTime = System.currentTimeMillis();
            }
            return;
        }
        this.fillTextBox(100, 60, (short) -32753);
        // Pages hold four lines, rounded up. Example: 10 lines give 10 / 4 = 2 plus 1 for the
        // remainder, so 3 pages, and the last shows 10 % 4 = 2 lines.
        int pageCount = this.textLines.size() / 4 + (this.textLines.size() % 4 == 0 ? 0 : 1);
        int lineCount = 4;
        if (this.pageIndex == pageCount - 1 && this.textLines.size() % 4 != 0) {
            lineCount = this.textLines.size() % 4;
        }
        for (int line = 0; line < lineCount; line++) {
            // Lines are spaced 14 pixels from y 60, inside the box fillTextBox draws from y 59.
            this.canvasGraphics.drawString((String) this.textLines.elementAt(line + 4 * this.pageIndex), 18, 60 + 14 * line, 0);
        }
        // Paging stops at the last page; there is no way back to an earlier page.
        if ((this.keyAction == this.keyCodes[6] || this.keyAction == 13) && this.pageIndex < pageCount - 1) {
            this.pageIndex++;
        }
        // Code 14 closes from any page. Clearing textLines, textLoaded and storyImage lets the
        // next story load its own picture and text.
        if (this.keyAction == 14) {
            this.pageIndex = 0;
            this.state = nextState;
            this.textLines.removeAllElements();
            this.textLines = null;
            this.textLoaded = false;
            this.storyImage = null;
            // After the end story of level 12, the final message is shown instead of level select.
            if (this.level == 12 && nextState == 10) {
                this.state = 20;
            }
        }
        // The arrow blinks every 200 ms only while more pages remain.
        if (this.pageIndex < pageCount - 1) {
            if (this.blinkOn) {
                this.canvasGraphics.setColor(-2004318072);
                this.gfx.fillTriangle(114, 118, 114, 108, 124, 113, -1426063361);
            }
            this.canvasGraphics.setColor(16777215);
            if (System.currentTimeMillis() - this.lastBlinkTime > 200L) {
                this.blinkOn = !this.blinkOn;
                this.lastBlinkTime = System.currentTimeMillis();
            }
        }
        GameUtil.drawSoftKeys((byte) 6, (byte) 0, this.canvasGraphics, 128, 128);
    }

    /**
     * Same as fillCenteredBox but with a fixed top at y 59, under the story picture's upper part.
     */
    private final void fillTextBox(int width, int height, short color) {
        short[] pixels = new short[width * height];
        int index = pixels.length;
        while (--index >= 0) {
            pixels[index] = color;
        }
        this.gfx.drawPixels(pixels, true, 0, width, 128 - width >> 1, 59, width, height, 0, 4444);
    }

    private final void drawSplash() {
        this.clearScreen(16777215);
        // Splash states 1..3 index screenImages directly; run advances them.
        this.canvasGraphics.drawImage(this.screenImages[this.state], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
    }

    private final void drawBlueprint() {
        this.clearScreen(0);
        this.canvasGraphics.drawImage(this.previewImage, 64, 38, Graphics.VCENTER | Graphics.HCENTER);
        this.canvasGraphics.setColor(170);
        this.canvasGraphics.fillRect(38, 74, 54, 54);
        this.canvasGraphics.setColor(16777215);
        // Shows each target height on a 9-pixel grid, with X for empty cells. Example: index 0
        // lands at (85, 74), index 5 at (40, 74) and index 35 at (40, 119), so columns run right
        // to left.
        for (int i = 0; i < this.targetBoard.length; i++) {
            byte height = this.targetBoard[i];
            int x = 85 - i % 6 * 9;
            int y = 74 + i / 6 * 9;
            if (height != 0) {
                this.canvasGraphics.drawString(Integer.toString(height), x, y, 0);
            } else {
                this.canvasGraphics.setColor(16711680);
                this.canvasGraphics.drawString("X", x, y, 0);
                this.canvasGraphics.setColor(16777215);
            }
        }
        GameUtil.drawSoftKeys((byte) 0, (byte) 2, this.canvasGraphics, 128, 128);
        // Only code 15 leaves, and it goes straight back to play with the pause menu closed.
        switch (this.keyAction) {
            case 15:
                this.state = 6;
                this.inMenu = false;
                break;
            default:
                break;
        }
    }

    /**
     * Shows one option at a time, the one at menuIndex, between two arrows.
     */
    public final void drawMainMenuItem(int x, int y) {
        String[] options = {"开始游戏", "游戏帮助", "游戏关于", "退出游戏"};
        this.canvasGraphics.setColor(16711680);
        this.canvasGraphics.drawString(options[this.menuIndex], x, y, Graphics.BASELINE | Graphics.HCENTER);
        if (this.blinkOn) {
            this.gfx.fillTriangle(x - 30, y, x - 30, y - 12 + 2, x - 45, y - 6 + 1, -1433892728);
            this.gfx.fillTriangle(x + 30, y, x + 30, y - 12 + 2, x + 45, y - 6 + 1, -1433892728);
        }
        // Toggled on every call, so the arrows show on alternate frames.
        this.blinkOn = !this.blinkOn;
    }

    // Wipes bars across the screen before showing the text.
    private final void drawSuccess(String text) {
        // Grows 5 pixels a frame until it reaches 133, which takes 27 frames from 0; the caller
        // does not clear the screen, so the bars cover the last play frame.
        if (this.wipeProgress < 133) {
            this.canvasGraphics.setColor(0);
            this.canvasGraphics.fillRect(0, 42, this.wipeProgress, 14);
            this.canvasGraphics.fillRect(0, 70, this.wipeProgress, 14);
            this.canvasGraphics.fillRect(128 - this.wipeProgress, 56, this.wipeProgress, 14);
            this.wipeProgress += 5;
            return;
        }
        this.canvasGraphics.setColor(16777215);
        this.canvasGraphics.drawString(text, 64, 64, Graphics.BASELINE | Graphics.HCENTER);
    }

    private final void drawMovers() {
        // While timeLeft stays on a multiple, the counter is zeroed every frame of that second, so
        // the run really starts once that second has passed.
        if (this.timeLeft % 20 == 0) {
            this.animCounters[0] = 0;
        }
        if (this.timeLeft % 8 == 0) {
            this.animCounters[1] = 0;
        }
        if (this.timeLeft % 6 == 0) {
            this.animCounters[2] = 0;
        }
        // Mover 0 exists only on level type 1; it moves 2 pixels right and 1 up per frame for 101
        // frames.
        if (this.levelData[this.level][0] == 1 && this.animCounters[0] >= 0 && this.animCounters[0] <= 100) {
            this.canvasGraphics.drawImage(this.moveImages[0], this.animCounters[0] << 1, 30 - this.animCounters[0], Graphics.TOP | Graphics.RIGHT);
            this.animCounters[0]++;
        }
        // Types 1 and 2 also show movers 1 and 2, which advance 2 and 3 steps a frame; types 3 and
        // 4 use mover 3 on counter 0 instead.
        if (this.levelData[this.level][0] != 3 && this.levelData[this.level][0] != 4) {
            if (this.animCounters[1] >= 0 && this.animCounters[1] <= 40) {
                this.canvasGraphics.drawImage(this.moveImages[1], this.animCounters[1] << 1, 50 - this.animCounters[1], Graphics.TOP | Graphics.RIGHT);
                this.animCounters[1] += 2;
            }
            if (this.animCounters[2] >= 0 && this.animCounters[2] <= 55) {
                this.canvasGraphics.drawImage(this.moveImages[2], 187 - (this.animCounters[2] << 1), 75 - this.animCounters[2], Graphics.TOP | Graphics.RIGHT);
                this.animCounters[2] += 3;
            }
            return;
        }
        if (this.animCounters[0] >= 0 && this.animCounters[0] <= 100) {
            this.canvasGraphics.drawImage(this.moveImages[3], 70 - this.animCounters[0] << 1, this.animCounters[0] - 50, Graphics.TOP | Graphics.RIGHT);
            this.animCounters[0]++;
        }
    }

    private final void drawLevelComplete() {
        this.clearScreen(0);
        GameUtil.drawSoftKeys((byte) 1, (byte) 0, this.canvasGraphics, 128, 128);
        // The line shows seconds left and five times that value, the time part of the total below.
        this.canvasGraphics.drawString(new StringBuffer().append("时间剩余:").append(this.timeLeft).append("X5=").append(5 * this.timeLeft).toString(), 5, 20, 0);
        this.canvasGraphics.drawString(new StringBuffer().append("过关奖励:").append(this.levelData[this.level][4]).toString(), 5, 32, 0);
        this.canvasGraphics.drawString("-----------------------", 5, 56, 0);
        // Total is the sum of the two lines above: reward plus five times the seconds left.
        // Example: level 3 with 40 s left gives 300 + 5 × 40 = 500.
        int total = this.levelData[this.level][4] + 5 * this.timeLeft;
        this.canvasGraphics.drawString(new StringBuffer().append("总奖金：").append(total).toString(), 5, 64, 0);
        // releaseLevelImages must run before loadResources so level images are dropped before menu
        // images come back.
        if (this.keyAction == this.keyCodes[5] || this.keyAction == 14 || this.keyAction == 16) {
            this.releaseLevelImages();
            this.money += total;
            this.saveData[17] = this.money;
            // Writes the unlock flag of the next level number, which level select reads as
            // saveData[selectedLevel].
            if (this.level != 16) {
                this.saveData[this.level + 1] = 1;
            }
            GameUtil.saveRecords(this.saveData);
            this.loadResources();
            // Goes to the end story, which then leads to level select or, after level 12, to the
            // final message.
            this.state = 18;
        }
    }

    private final void drawGame() {
        // Prizes can push timeLeft below zero; the clamp keeps the clock at 0:00 on the frame
        // where checkBoard has already ended the level.
        if (this.timeLeft < 0) {
            this.timeLeft = 0;
        }
        this.canvasGraphics.drawImage(this.boardImage, 0, 0, 0);
        this.drawMovers();
        this.canvasGraphics.setFont(this.font);
        // Minutes, then tens and units of seconds. Example: 125 seconds shows 2:05.
        this.canvasGraphics.drawString(new StringBuffer().append(this.timeLeft / 60).append(":").append(this.timeLeft % 60 / 10).append(this.timeLeft % 60 % 10).toString(), 19, 100, Graphics.TOP | Graphics.LEFT);
        this.canvasGraphics.drawString(Integer.toString(this.money), 83, 116, Graphics.TOP | Graphics.RIGHT);
        GameUtil.drawSoftKeys((byte) 4, (byte) 0, this.canvasGraphics, 128, 128);
        // A new prize is rolled only when none is active (prizeState 5) and the time is a
        // multiple of prizeFrequency. Setting prizeState to 0 stops another roll during the same
        // second. With a frequency of 15, rolls can happen at 180, 165, 150 and so on.
        if (this.timeLeft % this.levelData[this.level][5] == 0 && this.prizeState == 5) {
            this.prizeState = 0;
            // nextInt() % 36 lies in -35..35, so Math.abs gives 0..35; likewise the type is 0..3,
            // matching the four prize images.
            this.prizeTile = Math.abs(this.random.nextInt() % 36);
            this.prizeType = Math.abs(this.random.nextInt() % 4);
        }
        // Cells with higher column + row sit lower on screen and are drawn later, so nearer stacks
        // overlap farther ones.
        for (byte row = 0; row < 6; row++) {
            for (byte column = 0; column < 6; column++) {
                this.drawTile(column, row);
            }
        }
        // The prize message stays for messageTimer frames, about a second from 10; gains are shown
        // in one colour and losses in another.
        if (this.messageTimer > 0) {
            this.canvasGraphics.setColor(0);
            this.canvasGraphics.fillRect(45, 10, 56, 16);
            if (this.prizeType == 0 || this.prizeType == 2) {
                this.canvasGraphics.setColor(65280);
            } else {
                this.canvasGraphics.setColor(16711680);
            }
            this.canvasGraphics.drawString(this.message, 46, 12, 0);
            this.messageTimer--;
            this.canvasGraphics.setColor(16777215);
        }
    }

    private final void drawLevelSelect() {
        this.clearScreen(0);
        GameUtil.drawSoftKeys((byte) 1, (byte) 2, this.canvasGraphics, 128, 128);
        this.canvasGraphics.drawImage(this.images[2], 27, 113, 0);
        if (this.blinkOn) {
            this.gfx.fillTriangle(14, 108, 14, 98, -1, 103, -1433892728);
            this.gfx.fillTriangle(114, 108, 114, 98, 129, 103, -1433892728);
        }
        this.blinkOn = !this.blinkOn;
        // The preview is only reloaded when the selection changes; locked levels show a lock
        // picture.
        if (this.lastLevel != this.selectedLevel) {
            this.previewImage = null;
            if (this.saveData[this.selectedLevel] == 0) {
                this.previewImage = GameUtil.loadImage("/lock.png");
            } else {
                this.previewImage = GameUtil.loadImage(new StringBuffer().append("/h/").append(this.selectedLevel).append(".png").toString());
            }
        }
        this.lastLevel = this.selectedLevel;
        this.canvasGraphics.drawString(Integer.toString(this.money), 82, 116, Graphics.TOP | Graphics.RIGHT);
        this.canvasGraphics.drawImage(this.previewImage, 64, 45, Graphics.VCENTER | Graphics.HCENTER);
        this.canvasGraphics.drawString(Integer.toString(this.levelData[this.selectedLevel][3]), 64, 95, Graphics.BASELINE | Graphics.HCENTER);
        this.canvasGraphics.drawString(this.levelNames[this.selectedLevel], 64, 110, Graphics.BASELINE | Graphics.HCENTER);
        // Purchase needs the level unlocked and money at least its cost; otherwise the confirm
        // keys are ignored.
        if (this.saveData[this.selectedLevel] != 0) {
            if (this.money < this.levelData[this.selectedLevel][3]) {
                this.canvasGraphics.drawString("资金不足", 40, 45, 0);
            } else if (this.keyAction == this.keyCodes[5] || this.keyAction == 14 || this.keyAction == 16) {
                this.level = this.selectedLevel;
                // Cost is taken and saved before the level loads, so it is lost if the level
                // fails.
                this.money -= this.levelData[this.selectedLevel][3];
                this.saveData[17] = this.money;
                GameUtil.saveRecords(this.saveData);
                // Splash and menu pictures are freed before the level images load in state 7.
                this.releaseScreenImages();
                this.state = 7;
            }
        }

        // Back leaves without buying; these tests run even on a frame that bought a level, but
        // state 7 is already set then and key codes differ.
        if (this.keyAction == 18 || this.keyAction == 15) {
            this.state = 5;
            return;
        }

        // Wraps 1 back to 12 and 12 forward to 1 so selectedLevel always indexes the level arrays.
        if (this.keyAction == 12 || this.keyAction == this.keyCodes[4]) {
            --this.selectedLevel;
            if (this.selectedLevel == 0) {
                this.selectedLevel = 12;
            }
            return;
        }

        if (this.keyAction == 13 || this.keyAction == this.keyCodes[6]) {
            ++this.selectedLevel;
            if (this.selectedLevel == 13) {
                this.selectedLevel = 1;
            }
        }
    }

    private final void drawScrollText(String text) {
        boolean close = false;
        this.drawBackground();
        this.fillCenteredBox(100, 100, (short) -32753);
        GameUtil.drawSoftKeys((byte) 0, (byte) 2, this.canvasGraphics, 128, 128);
        this.canvasGraphics.setClip(14, 14, 100, 100);
        // These keys set a faster step that stays until any release, when keyReleased brings it
        // back to 1.
        if (this.keyAction == 10 || this.keyAction == this.keyCodes[2]) {
            this.scrollStep = -2;
        }
        if (this.keyAction == 11 || this.keyAction == this.keyCodes[8]) {
            this.scrollStep = 2;
        }
        if (this.keyReleased) {
            this.scrollStep = 1;
        }
        if (this.keyAction == 15 || this.keyAction == 18) {
            close = true;
        }
        this.canvasGraphics.setColor(16777215);
        if (this.textLines == null) {
            this.textLines = GameUtil.wrapText(text, this.font, 104, " ,.?!");
        }
        for (int line = 0; line < this.textLines.size(); line++) {
            int y;
            if ((y = 118 - this.textOffset + 12 * line) >= 0) {
                if (y > 128) {
                    break;
                }
                this.canvasGraphics.drawString((String) this.textLines.elementAt(line), 15, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        this.textOffset += this.scrollStep;
        // A step that would pass either bound is undone. Example: 10 lines stop at (10 + 2) * 12 =
        // 144, and scrolling back stops at -3.
        if (this.textOffset >= (this.textLines.size() + 2) * 12 || this.textOffset <= -3) {
            this.textOffset -= this.scrollStep;
        }
        // Resets offset, lines and clip so other screens draw on the full screen again.
        if (close) {
            this.textOffset = 20;
            this.textLines.removeAllElements();
            this.textLines = null;
            this.canvasGraphics.setClip(0, 0, 128, 128);
            this.state = 5;
        }
    }

    // Draws the block stack of one cell, the cursor and a prize; picking up a prize applies its effect.
    private final void drawTile(byte column, byte row) {
        // Isometric placement: column 0 row 0 is at (54, 26), column 5 row 0 at (104, 51) and
        // column 5 row 5 at (54, 76).
        byte height = this.getTile(column, row);
        int x = 10 * (column - row) + 54;
        int y = 5 * (column + row) + 26;
        // Each block is drawn 5 pixels higher, so y ends at the top of the stack, where the cursor
        // and prize are drawn.
        for (int i = 0; i < height; i++) {
            this.canvasGraphics.drawImage(this.blockImage, x, y, 0);
            y -= 5;
        }
        long now;
        // lastAnimTime starting at 0 makes the first call advance animFrame from 0 to 1 before it
        // is used as an index; afterwards it steps 1, 2, 3, 1 every 200 ms.
        if ((now = System.currentTimeMillis()) - this.lastAnimTime > 200L) {
            this.animFrame = (byte) (this.animFrame % 3);
            this.animFrame++;
            this.lastAnimTime = now;
        }
        // A held block shows the fourth cursor image; otherwise the first three cycle.
        if (column == this.cursorX && row == this.cursorY) {
            if (this.tileLifted) {
                this.canvasGraphics.drawImage(this.cursorImages[3], x, y, 0);
            } else {
                this.canvasGraphics.drawImage(this.cursorImages[this.animFrame - 1], x - 1, y - 1, 0);
            }
        }
        // The prize cell is 6*column+row in screen coordinates, unlike board indices, but any
        // value 0..35 still names one cell. The prize stays while prizeState counts 0..4 on
        // secondTick, about five seconds, unless the cursor reaches it first.
        if (6 * column + row == this.prizeTile && this.prizeState <= 4) {
            this.canvasGraphics.drawImage(this.prizeImages[this.prizeType], x + 1, y - 8, 0);
            if (this.secondTick) {
                this.prizeState++;
            }
            if (column == this.cursorX && row == this.cursorY) {
                // Applied once, because prizeState 5 hides the prize on later frames. Money has
                // no floor. Negative time makes the next checkBoard report time up.
                this.prizeState = 5;
                this.messageTimer = 10;
                switch (this.prizeType) {
                    case 0:
                        this.timeLeft += 5;
                        System.out.println("add time");
                        this.message = "奖励5秒";
                        return;
                    case 1:
                        this.timeLeft -= 5;
                        System.out.println("-time");
                        this.message = "扣除5秒";
                        return;
                    case 2:
                        this.money += this.levelData[this.level][6];
                        System.out.println("add money");
                        this.message = "获得奖金";
                        return;
                    case 3:
                        this.money -= this.levelData[this.level][6];
                        System.out.println("-money");
                        this.message = "扣除奖金";
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private final void drawMainMenu() {
        this.drawBackground();
        this.drawMainMenuItem(64, 118);
        this.canvasGraphics.setColor(16777215);
        GameUtil.drawSoftKeys((byte) 1, (byte) 0, this.canvasGraphics, 128, 128);
        // Any key other than the confirm codes 14, 15 and 5 can only move the selection.
        if (this.keyAction != 14 && this.keyAction != 15 && this.keyAction != this.keyCodes[5]) {
            if (this.keyAction == 12) {
                --this.menuIndex;
                if (!this.extraUnlocked && this.menuIndex == 10) {
                    --this.menuIndex;
                }
                // menuIndex wraps within 0..3 to match the four options in drawMainMenuItem.
                if (this.menuIndex < 0) {
                    this.menuIndex = 3;
                }
            } else if (this.keyAction == 13) {
                ++this.menuIndex;
                if (!this.extraUnlocked && this.menuIndex == 10) {
                    ++this.menuIndex;
                }
                if (this.menuIndex == 4) {
                    this.menuIndex = 0;
                }
            }
        } else {
            switch (this.menuIndex) {
                case 0:
                    this.state = 10;
                    this.menuIndex = 0;
                    break;
                case 1:
                    this.state = 12;
                    break;
                case 2:
                    this.state = 14;
                    break;
                case 3:
                    this.exitGame();
                    break;
                case 20:
                    this.state = 11;
                    break;
                default:
                    break;
            }
        }
    }

    private final void clearScreen(int color) {
        // Saves and restores the current colour so callers keep their drawing colour.
        int previousColor = this.canvasGraphics.getColor();
        this.canvasGraphics.setColor(color);
        this.canvasGraphics.fillRect(0, 0, 128, 128);
        this.canvasGraphics.setColor(previousColor);
    }

    // Returns the block count of a screen cell after applying the view rotation, or -1 outside the board.
    private final byte getTile(byte column, byte row) {
        // The remap is the inverse of adjustTile. Example: rotation 3 with screen (4, 1) reads
        // column 5 - 1 = 4 and row 4, index 28.
        if (column >= 0 && column < 6 && row >= 0 && row < 6) {
            byte swap;
            switch (this.rotation) {
                case 1:
                    swap = column;
                    column = row;
                    row = (byte) (5 - swap);
                    break;
                case 2:
                    column = (byte) (5 - column);
                    row = (byte) (5 - row);
                    break;
                case 3:
                    swap = column;
                    column = (byte) (5 - row);
                    row = swap;
                    break;
                default:
                    break;
            }
            return this.board[row * 6 + column];
        }
        return -1;
    }

    private void initRandom() throws Exception {
        this.state = 0;
        this.random = new Random();
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Codes come through GameUtil.mapKey; both the one-shot and the held copies get the same
        // value.
        this.lastKey = GameUtil.mapKey(keyCode);
        this.keyAction = this.lastKey;
    }

    protected final synchronized void keyReleased(int keyCode) {
        // Only mapped keys count, so a release of an unmapped key does not clear lastKey.
        if (GameUtil.mapKey(keyCode) != 0) {
            this.keyReleased = true;
        }
    }

    private final void loadLevelImages() {
        try {
            // Prize images are loaded once and kept for later levels.
            if (this.prizeImages[0] == null) {
                for (int i = 0; i < 4; i++) {
                    this.prizeImages[i] = GameUtil.loadImage(new StringBuffer().append("/prize").append(i).append(".png").toString());
                }
            }
            // Type 1 falls through into type 2 and loads three movers; types 3 and 4 load only
            // mover 3, matching what drawMovers draws.
            switch (this.levelData[this.level][0]) {
                case 1:
                    this.moveImages[0] = GameUtil.loadImage("/move-2.png");
                case 2:
                    this.moveImages[1] = GameUtil.loadImage("/move-3.png");
                    this.moveImages[2] = GameUtil.loadImage("/move-4.png");
                    break;
                case 3:
                case 4:
                    this.moveImages[3] = GameUtil.loadImage("/move-5.png");
                    break;
                default:
                    break;
            }
            this.pageIndex = 0;
            // Digits and block image load once and are reused across levels.
            if (this.digitImages[0] == null) {
                Image digitStrip = GameUtil.loadImage("/number-y.png");
                this.blockImage = GameUtil.loadImage("/block1.png");
                // Cut the digit strip into 4x5 images, one per digit.
                for (int i = 0; i < this.digitImages.length; i++) {
                    // Each 4x5 image draws the whole strip shifted 4 * i pixels left, so digit i
                    // is the part that fits.
                    this.digitImages[i] = DirectUtils.createImage(4, 5, 0);
                    DirectUtils.getDirectGraphics(this.digitImages[i].getGraphics())
                            .drawImage(digitStrip, 0 - 4 * i, 0, 0, 0);
                }
            }
            // Backdrop, panels, money icon, clock and mini-map are drawn once into boardImage.
            this.boardImage = DirectUtils.createImage(128, 128, 0);
            DirectGraphics boardGraphics = DirectUtils.getDirectGraphics(this.boardImage.getGraphics());
            this.images[0] = GameUtil.loadImage(new StringBuffer().append("/bg-").append(this.levelData[this.level][0]).append(".png").toString());
            // The countdown starts from column 1 of levelData, in seconds.
            this.timeLeft = this.levelData[this.level][1];
            this.images[1] = GameUtil.loadImage("/kuai.png");
            this.images[3] = GameUtil.loadImage("/time.png");
            this.images[4] = GameUtil.loadImage("/number-bg.png");
            boardGraphics.drawImage(this.images[0], 0, 0, 0, 0);
            boardGraphics.drawImage(this.images[1], 0, 25, 0, 0);
            boardGraphics.drawImage(this.images[2], 27, 113, 0, 0);
            boardGraphics.drawImage(this.images[3], 0, 97, 0, 0);
            boardGraphics.drawImage(this.images[4], 86, 86, 0, 0);
            // Source pieces are dropped after composing, including the money icon, which
            // loadResources reloads before level select needs it.
            for (int i = 0; i < 5; i++) {
                this.images[i] = null;
            }
            // Small map of the target heights in the lower right corner.
            for (int i = 0; i < this.targetBoard.length; i++) {
                byte height = this.targetBoard[i];
                int x = 120 - i % 6 * 6;
                int y = 89 + i / 6 * 6;
                // Target heights index the ten digit images, so each must lie in 0..9.
                boardGraphics.drawImage(this.digitImages[height], x, y, 0, 0);
            }
            this.cursorImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                this.cursorImages[i] = GameUtil.loadImage(new StringBuffer().append("/cur").append(i).append(".png").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads menu pictures, the money icon and saved records; called on first start and whenever
     * a level ends or is left.
     */
    private final void loadResources() {
        for (int i = 1; i < 5; i++) {
            this.screenImages[i] = GameUtil.loadImage(new StringBuffer().append("/").append(i).append(".png").toString());
        }
        this.images[2] = null;
        this.images[2] = GameUtil.loadImage("/money.png");
        this.saveData = GameUtil.loadRecords(18);
        // Forces level 1 unlocked whatever the stored records say.
        this.saveData[1] = 1;
        this.soundOn = this.saveData[0] == 0;
        this.money = this.saveData[17];
    }

    private final void loadMap(int mapIndex) {
        InputStream boardStream = this.getClass()
                .getResourceAsStream(new StringBuffer().append("/map/map").append(mapIndex).append(".out").toString());
        try {
            // The starting board and the target come from two 36-byte resources per level number,
            // the target file ending in s.out.
            this.board = new byte[36];
            boardStream.read(this.board, 0, 36);
            boardStream.close();
            // The cursor starts on the cell drawn lowest on screen, (5, 5).
            this.cursorX = 5;
            this.cursorY = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputStream targetStream = this.getClass()
                .getResourceAsStream(new StringBuffer().append("/map/map").append(mapIndex).append("s.out").toString());
        try {
            this.targetBoard = new byte[36];
            targetStream.read(this.targetBoard, 0, 36);
            targetStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics graphics) {
        // The Graphics object is stored so every draw method in this class draws through it during
        // this paint.
        this.canvasGraphics = graphics;
        this.gfx = DirectUtils.getDirectGraphics(this.canvasGraphics);
        this.canvasGraphics.setFont(this.font);
        this.canvasGraphics.setColor(16777215);
        switch (this.state) {
            case 0:
                // Loads once and moves straight to the first splash; run then advances states
                // 1..3.
                this.loadResources();
                this.state = 1;
                break;
            case 1:
            case 2:
            case 3:
                this.drawSplash();
                break;
            case 4:
                this.clearScreen(0);
                // State 4 follows the last splash and only clears the screen before the main menu.
                this.state = 5;
                break;
            case 5:
                this.drawMainMenu();
                break;
            case 6:
                if (!this.inMenu) {
                    this.clearScreen(0);
                    this.handleGameKey();
                    // Keys are applied before the win check, so the move that completes the board
                    // is counted on the same frame.
                    switch (this.checkBoard()) {
                        case -1:
                            this.state = 17;
                            break;
                        case 1:
                            this.state = 9;
                            this.wipeProgress = 0;
                            break;
                        default:
                            break;
                    }
                    this.drawGame();
                    break;
                }
                this.drawPauseMenu();
                break;
            case 7:
                // Loading runs inside one paint, then the intro story shows before play.
                this.loadMap(this.level);
                this.loadLevelImages();
                this.state = 15;
                this.rotation = 0;
                break;
            case 9:
                this.canvasGraphics.setColor(0);
                // Only the soft-key corner is cleared; the rest of the last play frame stays under
                // the wipe.
                this.canvasGraphics.fillRect(0, 115, 25, 15);
                this.canvasGraphics.setColor(16777215);
                GameUtil.drawSoftKeys((byte) 1, (byte) 0, this.canvasGraphics, 128, 128);
                this.drawSuccess("成 功");
                if (this.keyAction == this.keyCodes[5] || this.keyAction == 14 || this.keyAction == 16) {
                    this.state = 13;
                }
                break;
            case 10:
                this.drawLevelSelect();
                break;
            case 11:
                this.drawSoundSettings();
                break;
            case 12:
                this.drawScrollText("游戏帮助  故事背景：青城，是父亲地产公司新来的设计师，他年轻有为，才华横溢，深受董事长的器重。虽然他有俊朗的而外表，但给我留下最新的印象的还是那正直又略带些忧郁的眼神。我下决心，一定要得到他。我肯请父亲让我成为了青城的项目助理。   过关指南：玩家需要在规定时间内按施工图纸完成建筑的搭建。游戏中会随机出现宝物。其中闹钟为加时间；带炸弹的闹钟扣时间；钱的标志为加奖金；爆破箱为扣奖金。  游戏控制 导航键上或数字3键向右上移动方块 导航键下或数字7键向左下移动方块 导航键左或数字1键向左上移动方块 导航键右或数字9键向右下移动方块 导航中键或数字5键拾取或放下方块");
                break;
            case 13:
                this.drawLevelComplete();
                break;
            case 14:
                this.drawScrollText("关于游戏  示例发行商代理发行 客服电话： 000-00000000 客服信箱： support@publisher.example  版权说明：@2005 示例工作室 版权所有  游戏网站： www.games.example ");
                break;
            case 15:
                this.drawStory(this.storyIntro[this.level], (byte) 6);
                break;
            case 16:
                this.drawBlueprint();
                break;
            case 17:
                this.drawFailScreen();
                break;
            case 18:
                this.drawStory(this.storyEnd[this.level], (byte) 10);
                break;
            case 20:
                this.drawStory("恭喜通关！", (byte) 5);
                break;
            default:
                break;
        }
        // Clearing here makes every press act on one frame only; a held key survives in lastKey
        // until its release is processed.
        this.keyAction = 0;
        if (this.keyReleased) {
            this.lastKey = 0;
            this.keyReleased = false;
        }
    }

    private final void drawPauseMenu() {
        String[] options = {"施工图", "返回游戏", "返回主菜单"};
        this.clearScreen(0);
        this.canvasGraphics.drawImage(this.boardImage, 0, 0, 0);
        // The pause menu draws over the level backdrop, inside an 80x100 translucent box.
        this.fillCenteredBox(80, 100, (short) -32753);
        for (int i = 0; i < options.length; i++) {
            this.canvasGraphics.drawString(options[i], 25, 20 + 15 * i, 0);
        }
        GameUtil.drawSoftKeys((byte) 1, (byte) 0, this.canvasGraphics, 128, 128);
        this.canvasGraphics.setColor(16711680);
        this.canvasGraphics.drawString(options[this.menuIndex], 25, 20 + 15 * this.menuIndex, 0);
        this.canvasGraphics.setColor(16777215);
        // Three confirm codes pick the highlighted option; 15 resumes play directly.
        if (this.keyAction != this.keyCodes[5] && this.keyAction != 14 && this.keyAction != 16) {
            if (this.keyAction == 15) {
                this.inMenu = false;
            } else if (this.keyAction == 10 || this.keyAction == this.keyCodes[2]) {
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = (byte) (options.length - 1);
                }
            } else if (this.keyAction == 11 || this.keyAction == this.keyCodes[8]) {
                ++this.menuIndex;
                if (this.menuIndex == options.length) {
                    this.menuIndex = 0;
                }
            }
        } else {
            switch (this.menuIndex) {
                case 0:
                    this.state = 16;
                    break;
                case 1:
                    this.inMenu = false;
                    break;
                case 2:
                    // Leaving mid-level drops level images and reloads menu data; the level cost
                    // stays spent.
                    this.releaseLevelImages();
                    this.loadResources();
                    this.state = 5;
                    this.menuIndex = 0;
                    this.inMenu = false;
                    break;
                default:
                    break;
            }
        }
    }

    private final void releaseLevelImages() {
        // Frees per-level pictures; prize, digit, block and cursor images are kept.
        this.previewImage = null;
        this.boardImage = null;
        for (int i = 0; i < 4; i++) {
            this.moveImages[i] = null;
        }
        this.tileLifted = false;
    }

    private final void releaseScreenImages() {
        for (int i = 1; i < 5; i++) {
            this.screenImages[i] = null;
        }
        // Forces level select to reload its preview, which releaseLevelImages freed.
        this.lastLevel = 0;
        System.gc();
    }

    public final void run() {
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            long now;
            long elapsed = (now = System.currentTimeMillis()) - frameStart;
            // Splash states skip the frame pacing and wait 1.2 seconds, then step to the next
            // state.
            if (this.state >= 1 && this.state <= 3) {
                // Splash screens advance on their own.
                try {
                    Thread.sleep(1200L);
                    this.state++;
                } catch (InterruptedException e) {
                }
            } else if (elapsed < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                } catch (InterruptedException e) {
                }
            }
            // Raised after the paint, so the next frame sees it; more than a second must pass
            // since the last tick.
            this.secondTick = false;
            if (now - this.lastSecondTime > 1000L) {
                this.lastSecondTime = now;
                this.frameCount = 0;
                this.secondTick = true;
                // The tick frame skips the counter increment, leaving frameCount at 0.
                continue;
            }
            this.frameCount++;
        }
        this.host.exitApp();
    }

    public final void startGame() {
        // Sets running before the thread starts so the loop in run begins.
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    private final void handleGameKey() {
        // Cursor moves stay within 0..5 on both axes; pressing at an edge does nothing.
        switch (this.keyAction) {
            case 1:
            case 12:
                if (this.cursorX > 0) {
                    --this.cursorX;
                    return;
                }
                break;
            case 3:
            case 10:
                if (this.cursorY > 0) {
                    --this.cursorY;
                    return;
                }
                break;
            case 5:
            case 16:
                // Lifting needs a nonempty cell and no block in hand; the block is taken from the
                // board at once.
                if (!this.tileLifted && this.getTile(this.cursorX, this.cursorY) != 0) {
                    this.tileLifted = true;
                    this.adjustTile(false);
                    return;
                }
                // Dropping adds the held block to the cell under the cursor while it has fewer
                // than 10 blocks; block count on the board never changes overall.
                if (this.tileLifted && this.getTile(this.cursorX, this.cursorY) < 10) {
                    this.tileLifted = false;
                    this.adjustTile(true);
                    return;
                }
                break;
            case 7:
            case 11:
                if (this.cursorY < 5) {
                    ++this.cursorY;
                    return;
                }
                break;
            case 9:
            case 13:
                if (this.cursorX < 5) {
                    ++this.cursorX;
                    return;
                }
                break;
            case 14:
                // Opens the pause menu; play resumes when drawPauseMenu clears inMenu.
                this.inMenu = true;
                return;
            case Canvas.KEY_POUND:
                // '#' steps rotation forward and '*' steps it back, both wrapping within 0..3.
                if (this.rotation == 3) {
                    this.rotation = 0;
                    return;
                }
                ++this.rotation;
                return;
            case Canvas.KEY_STAR:
                if (this.rotation == 0) {
                    this.rotation = 3;
                    return;
                }
                --this.rotation;
                break;
            default:
                break;
        }
    }
}
