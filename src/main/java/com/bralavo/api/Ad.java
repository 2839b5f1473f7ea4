/*
 * Identity of an app-wall ad handed to listeners: its id and its package name.
 */
package com.bralavo.api;

/**
 * An ad of the app wall.
 */
public interface Ad {
    String getId();

    String getPackageName();
}
