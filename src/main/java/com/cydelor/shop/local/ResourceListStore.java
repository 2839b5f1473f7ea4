/*
 * Holds only two file-name constants, shared by the code that reads and writes those package
 * lists.
 */
package com.cydelor.shop.local;

/**
 * Names of the private files that hold LocalResourceManager's package lists.
 */
public class ResourceListStore {
    public static final String LOCAL_LIST_FILE = "localResourceList";
    public static final String SAVED_LIST_FILE = "pcrlp";
}
