/* Stand-in for the myTarget SDK: the base type its native-ad listener hands back. */
package com.my.target.core.facades;

public abstract class b {
}
