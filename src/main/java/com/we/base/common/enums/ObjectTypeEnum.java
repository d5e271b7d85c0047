/*
 * Gives each object type a fixed integer code, which intKey returns.
 */
package com.we.base.common.enums;

public enum ObjectTypeEnum
{
    ASSINGNMENTSHEET(1);
    
    private final int key;
    
    ObjectTypeEnum(int key)
    {
        this.key = key;
    }
    
    public int intKey()
    {
        return key;
    }
}
