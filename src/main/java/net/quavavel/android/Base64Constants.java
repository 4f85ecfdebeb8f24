/*
 * Holds the standard Base64 alphabet, where each character's index is its 6-bit value, and the
 * padding character.
 */
package net.quavavel.android;

class Base64Constants {
	static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char padChar = '=';
}
