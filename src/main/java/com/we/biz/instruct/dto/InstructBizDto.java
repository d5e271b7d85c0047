/*
 * Adds nothing to InstructDto, but the business layer returns rows as this distinct type.
 */
package com.we.biz.instruct.dto;

import com.we.base.instruct.dto.InstructDto;

public class InstructBizDto extends InstructDto
{
}
