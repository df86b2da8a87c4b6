package com.fenranex.client;

import com.fenranex.rfb.Colour;
import com.fenranex.rfb.PixelFormat;
import com.fenranex.rfb.Rect;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Splits each frame into a CELLS x CELLS grid (16 cells) and returns encoded rectangles only for
 * cells whose pixels changed.
 */
public class ImagemUtil {

    public final static int CELLS = 4;
    protected int pe;
    protected PixelFormat pf;
    protected int no;
    protected Colour[] colourMap;
    protected BufferedImage oldImage;
    protected int index = 0;
    protected Rectangle[] rects;

    public ImagemUtil() {
        rects = new Rectangle[CELLS * CELLS];
        for (int y = 0; y < CELLS; y++) {
            for (int x = 0; x < CELLS; x++) {
                rects[y * CELLS + x] = new Rectangle();
            }
        }
    }

    protected Rect[] getChangedImages(final BufferedImage newImage) {
        final int width = newImage.getWidth();
        final int height = newImage.getHeight();
        // On the first frame or after a resize, the grid is rebuilt and the whole image is sent as
        // one rectangle at 0,0.
        if (oldImage == null || oldImage.getWidth() != width || oldImage.getHeight() != height) {
            Rect rect;
            index = 0;
            // Uses integer division. A width of 1366 gives 341-pixel cells; the last column of
            // cells also takes the remainder, so the cells cover columns 0 to 1365.
            final int cellWidth = width / CELLS;
            final int cellHeight = height / CELLS;
            for (int i = 0; i < CELLS; i++) {
                for (int j = 0; j < CELLS; j++) {
                    rects[i * CELLS + j].x = cellWidth * i;
                    rects[i * CELLS + j].y = cellHeight * j;
                    rects[i * CELLS + j].width = (i == CELLS - 1 ? width - cellWidth * i : cellWidth);
                    rects[i * CELLS + j].height = (j == CELLS - 1 ? height - cellHeight * j : cellHeight);
                }
            }
            ScalePanel.exibirImagem(newImage);
            rect = Rect.encode(pe, pf, newImage, 0, 0);
            oldImage = newImage;
            return new Rect[]{rect};
        } else {
            final ArrayList<Rect> changedList = new ArrayList<>();
            Rect rect;
            for (int i = 0; i < CELLS * CELLS; i++) {
                rect = getChangedImages(newImage, i);
                if (rect != null) {
                    changedList.add(rect);
                }
            }
            // The new frame becomes the reference even when nothing changed.
            oldImage = newImage;
            if (changedList.size() > 0) {
                return changedList.toArray(new Rect[0]);
            } else {
                // Returns null, not an empty array, when no cell changed.
                return null;
            }
        }
    }

    private Rect getChangedImages(final BufferedImage newImage, final int index) {
        final Rectangle rect = rects[index];
        // Reduz a célula à área alterada, varrendo a partir de cada borda
        int x = 0, y = 0;
        int nx1 = rect.x;
        int ny1 = rect.y;
        int nx2 = rect.x + rect.width;
        int ny2 = rect.y + rect.height;
        // The loop runs at most once; it either breaks with a box or returns null.
        while (true) {
            try {
                // The thrown exception leaves both loops with x and y on the first differing
                // pixel, and that pixel becomes the new edge.
                for (x = nx1; x < nx2; x++) {
                    for (y = ny1; y < ny2; y++) {
                        if (oldImage.getRGB(x, y) != newImage.getRGB(x, y)) {
                            throw new Exception();
                        }
                    }
                }
                // No difference anywhere in the cell, so the cell is unchanged.
                return null;
            } catch (Exception ex2) {
            }
            nx1 = x;
            try {
                for (y = ny1; y < ny2; y++) {
                    for (x = nx1; x < nx2; x++) {
                        if (oldImage.getRGB(x, y) != newImage.getRGB(x, y)) {
                            throw new Exception();
                        }
                    }
                }
                return null;
            } catch (Exception ex2) {
            }
            ny1 = y;
            try {
                for (x = nx2 - 1; x >= nx1; x--) {
                    for (y = ny1; y < ny2; y++) {
                        if (oldImage.getRGB(x, y) != newImage.getRGB(x, y)) {
                            throw new Exception();
                        }
                    }
                }
                return null;
            } catch (Exception ex2) {
            }
            nx2 = x + 1;
            try {
                for (y = ny2 - 1; y >= ny1; y--) {
                    for (x = nx2 - 1; x >= nx1; x--) {
                        if (oldImage.getRGB(x, y) != newImage.getRGB(x, y)) {
                            throw new Exception();
                        }
                    }
                }
                return null;
            } catch (Exception ex2) {
            }
            ny2 = y + 1;
            if (nx2 - nx1 > 0 && ny2 - ny1 > 0) {
                // Snaps the box outward to a 16-pixel grid, inside the image. For example, nx1=37
                // becomes 32 and nx2=50 becomes 64, giving a width of 32.
                int m = nx1 % 16;
                nx1 = (m == 0 ? nx1 : nx1 - m);
                
                m = ny1 % 16;
                ny1 = (m == 0 ? ny1 : ny1 - m);
                
                m = nx2 % 16;
                nx2 = Math.min(m == 0 ? nx2 : nx2 - m + 16, newImage.getWidth());
                
                m = ny2 % 16;
                ny2 = Math.min(m == 0 ? ny2 : ny2 - m + 16, newImage.getHeight());
                break;
            }
            return null;
        }
        try {
            System.out.println("" + nx1 + ":" + ny1 + ":" + nx2 + ":" + ny2 + ":" + (nx2 - nx1) + ":" + (ny2 - ny1));
            // The offset nx1,ny1 places the sub-image within the full frame.
            return Rect.encode(pe, pf, newImage.getSubimage(nx1, ny1, nx2 - nx1, ny2 - ny1), nx1, ny1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
