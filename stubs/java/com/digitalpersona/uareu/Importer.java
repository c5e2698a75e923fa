/*
 * Stand-in for the DigitalPersona U.are.U SDK, which no registry serves: a small real matcher
 * with only the members this app calls. Not the vendor's code.
 */
package com.digitalpersona.uareu;

import java.util.Arrays;

public class Importer {

    /** Rebuilds a template from its bytes; bytes that are no template throw. */
    public Fmd ImportFmd(byte[] template, Fmd.Format sourceFormat, Fmd.Format targetFormat)
            throws UareUException {
        if (template == null || template.length != Fmd.SIZE
                || !Arrays.equals(Arrays.copyOf(template, Fmd.MAGIC.length), Fmd.MAGIC)) {
            throw new UareUException("not a template");
        }
        return new Fmd(template.clone(), 500);
    }
}
