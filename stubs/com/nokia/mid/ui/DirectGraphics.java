package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the called members
 * over a MIDP 2.0 Graphics, without image manipulation (the game passes 0 only).
 */
public class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    // Pixels in the 4444 ARGB format: each 4-bit channel is widened to 8 bits for drawRGB.
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int pixel = pixels[offset + row * scanlength + column];
                int argb = 0;
                for (int shift = 12; shift >= 0; shift -= 4) {
                    argb = argb << 8 | (pixel >> shift & 0xF) * 17;
                }
                rgb[row * width + column] = argb;
            }
        }
        this.graphics.drawRGB(rgb, 0, width, x, y, width, height, transparency);
    }

    // Fills in the colour's RGB and leaves the Graphics colour as it was.
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int previousColor = this.graphics.getColor();
        this.graphics.setColor(argbColor & 0xFFFFFF);
        this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        this.graphics.setColor(previousColor);
    }
}
