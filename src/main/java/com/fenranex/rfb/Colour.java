package com.fenranex.rfb;

/**
 * One colour-map entry, each component from 0 to 65535.
 */
public class Colour {

    public int red, green, blue;

    public Colour(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
