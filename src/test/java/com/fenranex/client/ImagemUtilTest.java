package com.fenranex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenranex.rfb.PixelFormat;
import com.fenranex.rfb.Rect;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImagemUtilTest {

    /** The box, as x:y:w:h, that the changed pixels (x, y pairs) of a frame give. */
    static String caixa(int width, int height, int... pontos) {
        ImagemUtil util = new ImagemUtil();
        util.pf = new PixelFormat();
        util.getChangedImages(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
        BufferedImage nova = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < pontos.length; i += 2) {
            nova.setRGB(pontos[i], pontos[i + 1], 0xffffff);
        }
        Rect[] rects = util.getChangedImages(nova);
        assertNull(util.getChangedImages(nova));
        assertEquals(1, rects.length);
        return rects[0].x + ":" + rects[0].y + ":" + rects[0].width + ":" + rects[0].height;
    }

    @Test
    public void achaCadaMudanca() {
        assertEquals("496:288:16:16", caixa(1024, 768, 500, 300));
        assertEquals("96:96:32:32", caixa(1024, 768, 100, 100, 112, 112));
        assertEquals("1360:96:6:16", caixa(1366, 768, 1362, 100));
        assertEquals("1360:752:6:14", caixa(1366, 766, 1365, 765));
    }
}
