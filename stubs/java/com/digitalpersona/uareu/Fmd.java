/*
 * Stand-in for the DigitalPersona U.are.U SDK, which no registry serves: a small real matcher
 * with only the members this app calls. Not the vendor's code.
 */
package com.digitalpersona.uareu;

/**
 * A finger template: "FMR\0" followed by the mean gray level of each cell of a GRID x GRID grid
 * laid over the finger image.
 */
public class Fmd {

    public enum Format { ANSI_378_2004 }

    static final int GRID = 16;
    static final byte[] MAGIC = { 'F', 'M', 'R', 0 };
    static final int SIZE = MAGIC.length + GRID * GRID;

    private final byte[] data;
    private final int resolution;

    Fmd(byte[] data, int resolution) {
        this.data = data;
        this.resolution = resolution;
    }

    /** The template bytes, as stored and imported again. */
    public byte[] getData() {
        return data.clone();
    }

    public int getResolution() {
        return resolution;
    }

    int cell(int i) {
        return data[MAGIC.length + i] & 0xff;
    }
}
