/*
 * An empty class with no fields or methods.
 */
package com.lordevan.videotrim.event;

public class PrimaryEventHandler {
}
