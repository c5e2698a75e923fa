/*
 * Stand-in for the DigitalPersona U.are.U SDK, which no registry serves: a small real matcher
 * with only the members this app calls. Not the vendor's code.
 */
package com.digitalpersona.uareu;

public class Engine {

    /**
     * Derives a template from a raw grayscale image (one byte per pixel, row by row): the mean of
     * each grid cell. The same image always gives the same template.
     */
    public Fmd CreateFmd(byte[] raw, int width, int height, int resolution, int fingerPosition,
                         int cbeffId, Fmd.Format format) throws UareUException {
        if (raw == null || width <= 0 || height <= 0 || raw.length < width * height) {
            throw new UareUException("invalid image");
        }
        long[] sum = new long[Fmd.GRID * Fmd.GRID];
        long[] count = new long[sum.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = (y * Fmd.GRID / height) * Fmd.GRID + x * Fmd.GRID / width;
                sum[cell] += raw[y * width + x] & 0xff;
                count[cell]++;
            }
        }
        byte[] data = new byte[Fmd.SIZE];
        System.arraycopy(Fmd.MAGIC, 0, data, 0, Fmd.MAGIC.length);
        for (int i = 0; i < sum.length; i++) {
            data[Fmd.MAGIC.length + i] = (byte) (count[i] == 0 ? 0 : sum[i] / count[i]);
        }
        return new Fmd(data, resolution);
    }

    /**
     * Dissimilarity of two templates: the mean difference of their cells scaled to
     * 0..Integer.MAX_VALUE, 0 for identical templates.
     */
    public int Compare(Fmd fmd1, int viewIndex1, Fmd fmd2, int viewIndex2) throws UareUException {
        if (fmd1 == null || fmd2 == null) {
            throw new UareUException("no template");
        }
        long diff = 0;
        for (int i = 0; i < Fmd.GRID * Fmd.GRID; i++) {
            diff += Math.abs(fmd1.cell(i) - fmd2.cell(i));
        }
        return (int) (diff * Integer.MAX_VALUE / (255L * Fmd.GRID * Fmd.GRID));
    }
}
