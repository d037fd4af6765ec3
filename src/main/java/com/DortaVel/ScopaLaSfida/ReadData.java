/*
 * Wraps a byte array in a public mutable field, storing the reference without copying it.
 */
package com.DortaVel.ScopaLaSfida;

public class ReadData {
    public ReadData(byte[] buffer) {
        Buffer = buffer;
    }
    public byte[] Buffer;
}
