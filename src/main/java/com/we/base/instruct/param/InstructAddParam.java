/*
 * Holds the column values for inserting one instruct row, and every field is bound as given,
 * including zeros.
 */
package com.we.base.instruct.param;

import lombok.Data;

@Data
public class InstructAddParam
{
    private long sourceId;
    
    private int sourceType;
    
    private long classId;
    
    private long createrId;
    
    private long questionId;
    
    private long studentId;
    
    private long releaseId;
}
