/*
 * Holds the path of one media input in a public, mutable field.
 */
package com.lordevan.video;

public class MediaInput {
    public String path;

    public MediaInput(String path) {
        this.path = path;
    }
}
