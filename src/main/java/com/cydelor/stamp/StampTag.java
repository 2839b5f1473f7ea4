/*
 * Immutable holder of a sticker's picture path. toString returns the path itself, so the tag
 * prints as that path.
 */
package com.cydelor.stamp;

/**
 * Tag of a sticker tile: the sticker's picture path, which is also its name in statistics.
 */
public class StampTag {
    private final String content;

    public StampTag(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
