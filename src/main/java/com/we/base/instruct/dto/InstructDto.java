/*
 * Holds one instruct row, and BeanPropertyRowMapper fills each field from the column of the
 * matching snake_case name.
 */
package com.we.base.instruct.dto;

import lombok.Data;

@Data
public class InstructDto
{
    private long id;
    
    private long sourceId;
    
    private int sourceType;
    
    private long classId;
    
    private long createrId;
    
    private long questionId;
    
    private long studentId;
    
    private long releaseId;
}
