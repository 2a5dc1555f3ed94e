// Stand-in for the face library's face detector. A face is a connected region of skin-coloured
// cells (8x8 px, half of their pixels passing a common RGB skin rule); its bounding box is the
// face box.
package com.innovatrics.iface;

import com.innovatrics.commons.img.RawBGRImage;
import com.innovatrics.iface.enums.FaceAttributeId;
import com.innovatrics.iface.enums.Parameter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FaceHandler {

    private static final int CELL = 8;

    /** Detection here takes none of the library's settings, so they are not kept. */
    public void setParam(Parameter parameter, String value) {
    }

    static boolean isSkin(RawBGRImage image, int x, int y) {
        int b = image.channel(x, y, 0), g = image.channel(x, y, 1), r = image.channel(x, y, 2);
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && spread > 15 && r - g > 15 && r > b;
    }

    /** Faces whose eye distance lies between the bounds, largest first, at most maxFaces. */
    public Face[] detectFaces(RawBGRImage image, int minEyeDistance, int maxEyeDistance, int maxFaces) {
        // Only whole 8-pixel cells are scanned, so up to seven pixel columns on the right edge and
        // seven rows at the bottom are never looked at, and a face lying only there is missed,
        // whereas a real detector searches the whole image.
        int cols = image.getWidth() / CELL, rows = image.getHeight() / CELL;
        boolean[][] skin = new boolean[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int count = 0;
                for (int y = row * CELL; y < (row + 1) * CELL; y++) {
                    for (int x = col * CELL; x < (col + 1) * CELL; x++) {
                        count += isSkin(image, x, y) ? 1 : 0;
                    }
                }
                skin[row][col] = count * 2 >= CELL * CELL;
            }
        }
        List<Face> faces = new ArrayList<>();
        boolean[][] seen = new boolean[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (!skin[row][col] || seen[row][col]) {
                    continue;
                }
                int left = col, right = col, top = row, bottom = row;
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                queue.add(new int[]{row, col});
                seen[row][col] = true;
                while (!queue.isEmpty()) {
                    int[] cell = queue.poll();
                    left = Math.min(left, cell[1]);
                    right = Math.max(right, cell[1]);
                    top = Math.min(top, cell[0]);
                    bottom = Math.max(bottom, cell[0]);
                    for (int[] next : new int[][]{{cell[0] - 1, cell[1]}, {cell[0] + 1, cell[1]}, {cell[0], cell[1] - 1}, {cell[0], cell[1] + 1}}) {
                        if (next[0] >= 0 && next[0] < rows && next[1] >= 0 && next[1] < cols && skin[next[0]][next[1]] && !seen[next[0]][next[1]]) {
                            seen[next[0]][next[1]] = true;
                            queue.add(next);
                        }
                    }
                }
                Face face = new Face(image, left * CELL, top * CELL, (right + 1) * CELL, (bottom + 1) * CELL);
                float eyeDistance = face.getAttribute(FaceAttributeId.EYE_DISTANCE);
                if (eyeDistance >= minEyeDistance && eyeDistance <= maxEyeDistance) {
                    faces.add(face);
                }
            }
        }
        faces.sort(Comparator.comparingInt(Face::area).reversed());
        return faces.subList(0, Math.min(maxFaces, faces.size())).toArray(new Face[0]);
    }

    /** Releases nothing. */
    public void close() {
    }
}
