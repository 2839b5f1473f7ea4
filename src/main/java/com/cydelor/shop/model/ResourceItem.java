package com.cydelor.shop.model;

/**
 * An installed shop resource (a filter, collage or stamp) listed by LocalResourceManager.
 */
public abstract class ResourceItem {
}
