/*
 * Stand-in for the DigitalPersona U.are.U SDK, which no registry serves: a small real matcher
 * with only the members this app calls. Not the vendor's code.
 */
package com.digitalpersona.uareu;

public class UareUGlobal {

    private static final Engine ENGINE = new Engine();
    private static final Importer IMPORTER = new Importer();

    public static Engine GetEngine() {
        return ENGINE;
    }

    public static Importer GetImporter() {
        return IMPORTER;
    }
}
