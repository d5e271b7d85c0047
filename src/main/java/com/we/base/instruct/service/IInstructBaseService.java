/*
 * Contract for plain access to the instruct table: filtered listing with or without paging,
 * inserting one row, updating a row's question and student ids, and deleting by one id or by
 * several.
 */
package com.we.base.instruct.service;

import com.we.base.instruct.dto.InstructDto;
import com.we.base.instruct.param.InstructAddParam;
import com.we.base.instruct.param.InstructListParam;
import com.we.base.instruct.param.InstructUpdateParam;
import com.we.core.db.page.Page;

import java.util.List;

public interface IInstructBaseService
{
    
    Page listInstructPage(InstructListParam listParam, Page page);
    
    List<InstructDto> listInstruct(InstructListParam listParam);
    
    void addOne(InstructAddParam addParam);
    
    void updateOne(InstructUpdateParam updateParam);
    
    void delete(long id);
    
    void delete(List<Long> ids);
}
