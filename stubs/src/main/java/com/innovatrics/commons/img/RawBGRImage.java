// Stand-in for the face library's raw image: width, height and the pixels as B, G, R bytes.
package com.innovatrics.commons.img;

public class RawBGRImage {

    private final int width;
    private final int height;
    private final byte[] data;

    public RawBGRImage(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Channel 0 blue, 1 green, 2 red, from 0 to 255. */
    public int channel(int x, int y, int c) {
        return data[(y * width + x) * 3 + c] & 0xff;
    }

    /** Luma from 0 to 255. */
    public int luma(int x, int y) {
        return (299 * channel(x, y, 2) + 587 * channel(x, y, 1) + 114 * channel(x, y, 0)) / 1000;
    }
}
