package com.fenranex.rfb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 16-byte RFB pixel format; the defaults are 32 bits per pixel, depth 24, true colour.
 */
public class PixelFormat {

    public int bitsPerPixel = 32, depth = 24;
    public boolean bigEndian, trueColour = true;
    public int redMax = 255, greenMax = 255, blueMax = 255;
    public int redShift = 16, greenShift = 8, blueShift = 0;

    public void read(DataInputStream in) throws IOException {
        bitsPerPixel = in.readUnsignedByte();
        depth = in.readUnsignedByte();
        bigEndian = in.readBoolean();
        trueColour = in.readBoolean();
        redMax = in.readUnsignedShort();
        greenMax = in.readUnsignedShort();
        blueMax = in.readUnsignedShort();
        redShift = in.readUnsignedByte();
        greenShift = in.readUnsignedByte();
        blueShift = in.readUnsignedByte();
        in.readFully(new byte[3]);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(bitsPerPixel);
        out.writeByte(depth);
        out.writeBoolean(bigEndian);
        out.writeBoolean(trueColour);
        out.writeShort(redMax);
        out.writeShort(greenMax);
        out.writeShort(blueMax);
        out.writeByte(redShift);
        out.writeByte(greenShift);
        out.writeByte(blueShift);
        out.write(new byte[3]);
    }
}
