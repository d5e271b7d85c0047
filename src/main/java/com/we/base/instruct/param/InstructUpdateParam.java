/*
 * A row id plus new question and student ids, where a zero keeps the stored value.
 */
package com.we.base.instruct.param;

import lombok.Data;

@Data
public class InstructUpdateParam
{
    private long id;
    
    private long questionId;
    
    private long studentId;
}
