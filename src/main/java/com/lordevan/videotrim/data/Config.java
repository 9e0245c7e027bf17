/*
 * A class with no fields or methods; per its test, ConfigManager returns the first entry of a
 * ConfigData.
 */
package com.lordevan.videotrim.data;

public class Config {
}
