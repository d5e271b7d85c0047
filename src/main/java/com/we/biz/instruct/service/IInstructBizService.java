/*
 * Business-layer contract over instruct rows: paged and unpaged listing, adding under duplicate
 * rules, deleting by scope, an existence check, and counts per source and class. The tests read
 * the Object results of the paged listing as a Page and of the unpaged one as a grouped map.
 */
package com.we.biz.instruct.service;

import com.we.base.instruct.dto.InstructDto;
import com.we.base.instruct.param.InstructListParam;
import com.we.biz.instruct.param.InstructBizAddParam;
import com.we.biz.instruct.param.InstructBizDeleteParam;
import com.we.biz.instruct.param.InstructBizJudgeParam;
import com.we.core.db.page.Page;

import java.util.List;
import java.util.Map;

public interface IInstructBizService
{
    
    Object listInstruct(InstructListParam listParam, Page page);
    
    List<InstructDto> listInstructAll(InstructListParam listParam);
    
    Object listInstruct(InstructListParam listParam);
    
    void add(InstructBizAddParam addParam);
    
    void delete(InstructBizDeleteParam deleteParam);
    
    boolean judgeInstruct(InstructBizJudgeParam judgeParam);
    
    /**
     * Each map carries sourceId, classId, questionCount and studentCount, which is how the tests
     * read them.
     */
    List<Map<String, Object>> prepareInstructCount(Long[] sourceIds, Long[] classIds);
}
