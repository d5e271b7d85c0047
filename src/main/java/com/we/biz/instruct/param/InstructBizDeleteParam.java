/*
 * Scope fields plus question and student ids that name the rows a business-layer delete removes.
 */
package com.we.biz.instruct.param;

import lombok.Data;

@Data
public class InstructBizDeleteParam
{
    private long sourceId;
    
    private int sourceType;
    
    private long classId;
    
    private long createrId;
    
    private long questionId;
    
    private long studentId;
}
