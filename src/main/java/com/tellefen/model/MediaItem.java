/*
 * Pairs a local file with a type string; neither is checked.
 */
package com.tellefen.model;

import java.io.File;

public class MediaItem {

    public File file;
    public String type;
}
