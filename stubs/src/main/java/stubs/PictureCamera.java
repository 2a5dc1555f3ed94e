// Stand-in for a camera device: a webcam-capture driver whose devices are the picture files of a
// folder, one device a picture, named by file name, in name order. Its main sets this driver and
// starts TestClass, so the dialog runs on a machine without a camera.
package stubs;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Application;
import javax.imageio.ImageIO;

public class PictureCamera implements WebcamDriver {

    private static final Dimension SIZE = new Dimension(640, 480);

    private final File folder;

    public PictureCamera(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Webcam.setDriver(new PictureCamera(new File(args.length > 0 ? args[0] : "stubs/pictures")));
        Application.launch(Class.forName("TestClass").asSubclass(Application.class), args);
    }

    @Override
    public List<WebcamDevice> getDevices() {
        List<WebcamDevice> devices = new ArrayList<>();
        File[] files = folder.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                devices.add(new PictureDevice(file));
            }
        }
        return devices;
    }

    @Override
    public boolean isThreadSafe() {
        return false;
    }

    private static class PictureDevice implements WebcamDevice {

        private final File picture;
        private boolean open;

        PictureDevice(File picture) {
            this.picture = picture;
        }

        @Override
        public String getName() {
            return picture.getName();
        }

        @Override
        public Dimension[] getResolutions() {
            return new Dimension[]{SIZE};
        }

        @Override
        public Dimension getResolution() {
            return SIZE;
        }

        /**
         * The requested size is ignored, so every frame stays 640x480, while a real camera device
         * from webcam-capture uses the resolution set on it before it is opened.
         */
        @Override
        public void setResolution(Dimension size) {
        }

        /** Reads the picture anew, scaled to 640x480, at about ten frames a second. */
        @Override
        public BufferedImage getImage() {
            BufferedImage frame = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_INT_RGB);
            try {
                Graphics2D g = frame.createGraphics();
                g.drawImage(ImageIO.read(picture), 0, 0, SIZE.width, SIZE.height, null);
                g.dispose();
                Thread.sleep(100);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return frame;
        }

        /**
         * Opening and closing only flip a flag, with no device acquired or released, and getImage
         * reads the picture whether or not the device is open.
         */
        @Override
        public void open() {
            open = true;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public void dispose() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }
    }
}
