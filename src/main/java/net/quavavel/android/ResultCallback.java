/*
 * Single-method callback through which a string result is delivered.
 */
package net.quavavel.android;

interface ResultCallback {
    void onResult(String str);
}
