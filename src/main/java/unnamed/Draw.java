package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
    public static int frameCounter = 0;
    private static Random random = new Random();

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load image ").append(path).append(" failed: ").append(ex).toString());
            return null;
        }
    }

    /**
     * Breaks text at '\n' and wherever the next character would pass width, so text without
     * spaces (Chinese) wraps too.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Blink test: on for n frames, off for n frames. n 0 means always on.
     */
    public static boolean isFrameOn(int n) {
        return n == 0 || frameCounter / n % 2 == 0;
    }

    /**
     * Draws a region of img with its top-left corner at (dx, dy).
     */
    public static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int transform, Image img) {
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, 20);
    }

    /**
     * A small triangle with its tip at (x, y): dir 0 points up, 1 down.
     */
    public static void drawArrow(Graphics g, int x, int y, int dir, int colour) {
        g.setColor(colour);
        int tip = dir == 0 ? -6 : 6;
        g.fillTriangle(x, y + tip, x - 6, y, x + 6, y);
    }

    /**
     * Draws value with a strip of ten digit cells of w by h. align 1 puts the number's left edge at
     * x, 2 its centre and 3 its right edge; the number is padded with zeros to minDigits (-1 for
     * none).
     */
    public static void drawDigits(Graphics g, Image strip, int x, int y, int w, int h, int value, int align, int minDigits) {
        String digits = String.valueOf(Math.abs(value));
        while (digits.length() < minDigits) {
            digits = new StringBuffer().append('0').append(digits).toString();
        }
        int width = digits.length() * w;
        int left = align == 3 ? x - width : align == 2 ? x - width / 2 : x;
        for (int i = 0; i < digits.length(); i++) {
            drawRegion(g, (digits.charAt(i) - '0') * w, 0, w, h, left + i * w, y, 0, strip);
        }
    }

    /**
     * Returns 0 to n - 1.
     */
    public static int randomInt(int n) {
        return (random.nextInt() >>> 1) % n;
    }
}
