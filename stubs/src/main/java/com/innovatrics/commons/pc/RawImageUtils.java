// Stand-in for the face library's image conversion.
package com.innovatrics.commons.pc;

import com.innovatrics.commons.img.RawBGRImage;

import java.awt.image.BufferedImage;

public class RawImageUtils {

    public static RawBGRImage toRawBGRImage(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] data = new byte[width * height * 3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int i = (y * width + x) * 3;
                data[i] = (byte) rgb;
                data[i + 1] = (byte) (rgb >> 8);
                data[i + 2] = (byte) (rgb >> 16);
            }
        }
        return new RawBGRImage(width, height, data);
    }
}
