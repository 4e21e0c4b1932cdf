// Stand-in for the JD Kepler SDK's KeplerBufferOverflowException (not served by any registry): a
// checked exception the page-opening calls declare; the stand-in never throws it.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
}
