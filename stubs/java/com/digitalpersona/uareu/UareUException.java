/*
 * Stand-in for the DigitalPersona U.are.U SDK, which no registry serves: a small real matcher
 * with only the members this app calls. Not the vendor's code.
 */
package com.digitalpersona.uareu;

public class UareUException extends Exception {

    public UareUException(String message) {
        super(message);
    }
}
