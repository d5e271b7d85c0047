/*
 * Copies beans into new instances of another class by matching property names, either one object
 * or a whole list.
 */
package com.we.core.db.util;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

public class BeanTransferUtil
{
    
    public static <T> T toObject(Object source, Class<T> type)
    {
        // The target class needs a usable no-argument constructor.
        T target = BeanUtils.instantiateClass(type);
        // Only properties with the same name and assignable types are copied; the rest keep the
        // new instance's defaults.
        BeanUtils.copyProperties(source, target);
        return target;
    }
    
    public static <T> List<T> toList(List<?> sources, Class<T> type)
    {
        return sources.stream()
            .map(source -> toObject(source, type))
            .collect(Collectors.toList());
    }
}
