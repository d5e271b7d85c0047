/*
 * Filter for listing instruct rows: a scalar field narrows the result only when it is above zero,
 * and each id list adds an IN condition only when it is non-empty.
 */
package com.we.base.instruct.param;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class InstructListParam
{
    private long sourceId;
    
    private int sourceType;
    
    private long classId;
    
    private long createrId;
    
    private long questionId;
    
    private long studentId;
    
    private List<Long> sourceIds;
    
    private List<Long> classIds;
    
    /**
     * Sets the four usual scope fields, while questionId and studentId stay 0 and both lists stay
     * null, so those filter nothing.
     */
    public InstructListParam(long sourceId, int sourceType, long classId, long createrId)
    {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.classId = classId;
        this.createrId = createrId;
    }
}
