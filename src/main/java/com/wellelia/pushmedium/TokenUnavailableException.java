/*
 * Checked exception thrown by TokenStore when no token can be found after repeated attempts.
 */
package com.wellelia.pushmedium;

@SuppressWarnings("serial")
public class TokenUnavailableException extends Exception {
}
