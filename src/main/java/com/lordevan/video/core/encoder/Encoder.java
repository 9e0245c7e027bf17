/*
 * An interface with no methods, so implementing it requires nothing.
 */
package com.lordevan.video.core.encoder;

public interface Encoder {
}
