package com.fenranex.rfb;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One rectangle of a FramebufferUpdate, its pixels already in the viewer's pixel format.
 */
public class Rect {

    public int x, y, width, height, encoding;
    public byte[] pixels;

    /** The image as one rectangle at x,y in encoding pe; Raw (0) is the one written. */
    public static Rect encode(int pe, PixelFormat pf, BufferedImage image, int x, int y) {
        Rect rect = new Rect();
        rect.x = x;
        rect.y = y;
        rect.width = image.getWidth();
        rect.height = image.getHeight();
        rect.encoding = pe;
        int[] rgb = image.getRGB(0, 0, rect.width, rect.height, null, 0, rect.width);
        int bytes = pf.bitsPerPixel / 8;
        rect.pixels = new byte[rgb.length * bytes];
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            int v = ((p >> 16 & 255) * pf.redMax / 255) << pf.redShift
                    | ((p >> 8 & 255) * pf.greenMax / 255) << pf.greenShift
                    | ((p & 255) * pf.blueMax / 255) << pf.blueShift;
            for (int b = 0; b < bytes; b++) {
                rect.pixels[i * bytes + b] = (byte) (v >> 8 * (pf.bigEndian ? bytes - 1 - b : b));
            }
        }
        return rect;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(width);
        out.writeShort(height);
        out.writeInt(encoding);
        out.write(pixels);
    }
}
