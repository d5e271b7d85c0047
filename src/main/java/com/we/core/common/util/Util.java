/*
 * Treats a null collection as empty, so callers need no separate null check.
 */
package com.we.core.common.util;

import java.util.Collection;

public class Util
{
    
    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }
}
