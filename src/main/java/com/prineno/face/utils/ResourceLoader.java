/*
 * Loads an image from the classpath; paths without a leading slash resolve relative to this
 * class's package.
 */
package com.prineno.face.utils;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ResourceLoader {

    public static Image loadImageResource(final String imageFile) throws IOException {
        try (InputStream is = ResourceLoader.class.getResourceAsStream(imageFile)) {
            // A missing resource gives a null stream, which ImageIO rejects with
            // IllegalArgumentException; unreadable formats return null.
            return ImageIO.read(is);
        }
    }

}
