/*
 * Unchecked exception the parsers throw for missing or invalid content.
 */
package com.solmedor.smartship.parsers;

public class FormatException extends RuntimeException {
    public FormatException(String msg) {
        super(msg);
    }
}
