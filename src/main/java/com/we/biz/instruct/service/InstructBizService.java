/*
 * Lists, regroups, adds and deletes instruct records on top of IInstructBaseService, deciding
 * whether an incoming add fills in an existing record or inserts a new one. add and delete first
 * query the records for one source id, source type, class id and creater id, then pick matching
 * ids out of that result in memory with streams before calling the base service to update, insert
 * or delete. judgeInstruct runs the same query narrowed further by question and student.
 * prepareInstructCount summarises records per source and class. The class keeps no state besides
 * the injected base service, and the class-level @Transactional runs each public method, query and
 * writes together, in one transaction.
 */
package com.we.biz.instruct.service;

import com.we.base.common.enums.ObjectTypeEnum;
import com.we.base.instruct.dto.InstructDto;
import com.we.base.instruct.param.InstructAddParam;
import com.we.base.instruct.param.InstructListParam;
import com.we.base.instruct.param.InstructUpdateParam;
import com.we.base.instruct.service.IInstructBaseService;
import com.we.biz.instruct.dto.InstructBizDto;
import com.we.biz.instruct.param.InstructBizAddParam;
import com.we.biz.instruct.param.InstructBizDeleteParam;
import com.we.biz.instruct.param.InstructBizJudgeParam;
import com.we.core.common.util.CollectionUtil;
import com.we.core.common.util.Util;
import com.we.core.db.page.Page;
import com.we.core.db.util.BeanTransferUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class InstructBizService implements IInstructBizService
{
    
    /**
     * Every read and write goes through this base service; nothing is cached in this class.
     */
    @Autowired
    IInstructBaseService instructBaseService;
    
    /**
     * 分页列表
     * 
     * @param listParam
     * @param page
     * @return
     */
    @Override
    public Object listInstruct(InstructListParam listParam, Page page)
    {
        // The base service does the paging; here only the element type of the returned list is
        // changed.
        Page instructDtoPage = instructBaseService.listInstructPage(listParam, page);
        
        List<InstructDto> list = instructDtoPage.getList();
        // An empty or missing list skips the bean conversion, and the page comes back exactly as
        // the base service built it.
        if (Util.isEmpty(list))
        {
            return instructDtoPage;
        }
        
        // Copies each InstructDto into an InstructBizDto by property; the method returns whatever
        // setList yields on the page.
        List<InstructBizDto> instructBizDtos = BeanTransferUtil.toList(list, InstructBizDto.class);
        return instructDtoPage.setList(instructBizDtos);
    }
    
    /**
     * Same filters as the paged version, but the whole result is returned as InstructDto with no
     * conversion.
     */
    @Override
    public List<InstructDto> listInstructAll(InstructListParam listParam)
    {
        //不设置分页的列表
        return instructBaseService.listInstruct(listParam);
    }
    
    /**
     * 按学生和题目分组的列表
     * 
     * @param listParam
     * @return
     */
    @Override
    public Object listInstruct(InstructListParam listParam)
    {
        // The result is a map with two keys, studentIdList and questionIdList, each holding one
        // map per group.
        List<Map<String, Object>> studentIdList = new ArrayList<>();
        List<Map<String, Object>> questionIdList = new ArrayList<>();
        Map map = new HashMap<>();
        
        // Records with studentId 0 or less are left out of the student grouping, so rows holding
        // only a question never appear under studentIdList.
        List<InstructDto> instructDtos = instructBaseService.listInstruct(listParam);
        //拆分
        Map<Long, List<InstructDto>> studentIdMap = instructDtos.stream()
            .filter(instruct -> instruct.getStudentId() > 0)
            .collect(Collectors.groupingBy(InstructDto::getStudentId, Collectors.toList()));
        
        // Grouping uses a HashMap, so the order of groups in the output lists is not defined.
        for (Entry<Long, List<InstructDto>> entry : studentIdMap.entrySet())
        {
            Map studentMap = new HashMap<>();
            long key = entry.getKey();
            studentMap.put("studentId", key);
            
            List<InstructDto> value = entry.getValue();
            if (value != null && value.size() > 0)
            {
                // Only the first record's releaseId is reported for the group; the other records
                // of the group are not checked against it.
                studentMap.put("releaseId", value.get(0).getReleaseId());
            }
            
            studentMap.put("studentIdChildren", value);
            studentIdList.add(studentMap);
        }
        
        map.put("studentIdList", studentIdList);
        
        // Unlike the student grouping, every record is grouped by question, so records with
        // questionId 0 are gathered under key 0.
        Map<Long, List<InstructDto>> questionIdMap = instructDtos.stream()
            .collect(Collectors.groupingBy(InstructDto::getQuestionId, Collectors.toList()));
        
        for (Entry<Long, List<InstructDto>> entry : questionIdMap.entrySet())
        {
            Map questionMap = new HashMap<>();
            long key = entry.getKey();
            questionMap.put("questionId", key);
            
            List<InstructDto> value = entry.getValue();
            if (value != null && value.size() > 0)
            {
                questionMap.put("releaseId", value.get(0).getReleaseId());
            }
            
            // A question group's children keep only records with a student, so a question held
            // only by student-less rows is listed with an empty children list.
            List<InstructDto> valueCollect = value.stream()
                .filter(instruct -> instruct.getStudentId() > 0)
                .collect(Collectors.toList());
            questionMap.put("questionIdChildren", valueCollect);
            questionIdList.add(questionMap);
        }
        
        map.put("questionIdList", questionIdList);
        return map;
    }
    
    /**
     * 新增
     * 
     * @param addParam
     */
    @Override
    public void add(InstructBizAddParam addParam)
    {
        //查询
        List<InstructDto> instructDtos = instructBaseService.listInstruct(new InstructListParam(
            addParam.getSourceId(), addParam.getSourceType(), addParam.getClassId(),
            addParam.getCreaterId()));
        // With no record yet for this source, type, class and creater, the add param is copied
        // straight into a new record.
        if (Util.isEmpty(instructDtos) || instructDtos.size() <= 0)
        {
            //没有数据直接新增
            instructBaseService.addOne(BeanTransferUtil.toObject(addParam, InstructAddParam.class));
            return;
        }
        else
        {
            //那么久要判断是那种类型数据了
            addInstructByType(addParam, instructDtos);
        }
    }
    
    /**
     * 按来源类型更新已有记录或新增
     * 
     * @param addParam
     * @param instructDtos
     */
    private void addInstructByType(InstructBizAddParam addParam, List<InstructDto> instructDtos)
    {
        // These maps count distinct positive question ids and student ids among the existing
        // records; only their sizes are tested below.
        Map<Long, Long> questionIdcollect = instructDtos.stream()
            .filter(instruct -> instruct.getQuestionId() > 0)
            .collect(Collectors.groupingBy(InstructDto::getQuestionId, Collectors.counting()));
        
        Map<Long, Long> studentIdcollect = instructDtos.stream()
            .filter(instruct -> instruct.getStudentId() > 0)
            .collect(Collectors.groupingBy(InstructDto::getStudentId, Collectors.counting()));
        
        // s, sq and q hold the ids of existing records matching the requested student, both
        // student and question, or the question alone.
        List<Long> s = instructDtos.stream()
            .filter(instruct -> instruct.getStudentId() == addParam.getStudentId())
            .map(instruct -> instruct.getId())
            .collect(Collectors.toList());
        List<Long> sq = instructDtos.stream()
            .filter(instruct -> instruct.getQuestionId() == addParam.getQuestionId())
            .filter(instruct -> instruct.getStudentId() == addParam.getStudentId())
            .map(instruct -> instruct.getId())
            .collect(Collectors.toList());
        List<Long> q = instructDtos.stream()
            .filter(instruct -> instruct.getQuestionId() == addParam.getQuestionId())
            .map(instruct -> instruct.getId())
            .collect(Collectors.toList());
        
        // For the ASSINGNMENTSHEET source type only the student id is considered; other types also
        // look at the question.
        if (addParam.getSourceType() == ObjectTypeEnum.ASSINGNMENTSHEET.intKey())
        {
            //新增其他
            if (addParam.getStudentId() > 0)
            {
                // When no existing record has a student yet, the first record is given this
                // student instead of a new row being inserted.
                if (studentIdcollect.size() == 0)
                {
                    //直接更新
                    InstructUpdateParam updateParam = new InstructUpdateParam();
                    updateParam.setId(instructDtos.get(0).getId());
                    updateParam.setStudentId(addParam.getStudentId());
                    instructBaseService.updateOne(updateParam);
                }
                else if (studentIdcollect.size() > 0 && s.size() == 0)
                {
                    instructBaseService.addOne(BeanTransferUtil.toObject(addParam, InstructAddParam.class));
                }
            }
        }
        else
        {
            //轮动新增
            if (addParam.getStudentId() > 0)
            {
                // With no question recorded in any row, the first record receives both the
                // question and the student.
                if (questionIdcollect.size() == 0)
                {
                    //直接更新
                    InstructUpdateParam updateParam = new InstructUpdateParam();
                    updateParam.setId(instructDtos.get(0).getId());
                    updateParam.setQuestionId(addParam.getQuestionId());
                    updateParam.setStudentId(addParam.getStudentId());
                    instructBaseService.updateOne(updateParam);
                }
                else
                {
                    // Example: records [{id 5, question 10, student 0}] and a request for question
                    // 10, student 7 give q = [5] and no students, so row 5 gets student 7; a later
                    // request for question 10, student 8 finds student 7 present and sq empty, so
                    // the next branch inserts a new row.
                    if (questionIdcollect.size() > 0 && studentIdcollect.size() == 0 && q.size() == 1)
                    {
                        //直接更新
                        InstructUpdateParam updateParam = new InstructUpdateParam();
                        updateParam.setId(q.get(0));
                        updateParam.setStudentId(addParam.getStudentId());
                        instructBaseService.updateOne(updateParam);
                    }
                    else if (questionIdcollect.size() > 0 && sq.size() == 0)
                    {
                        // 是否此下没有这个题部存在
                        instructBaseService.addOne(BeanTransferUtil.toObject(addParam, InstructAddParam.class));
                    }
                }
                
            }
            else if (addParam.getQuestionId() > 0)
            {
                //说明只是题目layoutid
                if (questionIdcollect.size() == 0)
                {
                    //直接更新
                    InstructUpdateParam updateParam = new InstructUpdateParam();
                    // Without a student, the question id is written into the first record only
                    // when no record has a question yet; otherwise a row is added only if the
                    // question is absent. A request with neither student nor question changes
                    // nothing.
                    updateParam.setId(instructDtos.get(0).getId());
                    updateParam.setQuestionId(addParam.getQuestionId());
                    instructBaseService.updateOne(updateParam);
                }
                else if (questionIdcollect.size() > 0 && q.size() == 0)
                {
                    instructBaseService.addOne(BeanTransferUtil.toObject(addParam, InstructAddParam.class));
                }
            }
            
        }
    }
    
    /**
     * 删除
     * 
     * @param deleteParam
     */
    @Override
    public void delete(InstructBizDeleteParam deleteParam)
    {
        // The same four fields as in add select the candidate records, and the ids to delete are
        // then chosen in memory.
        List<InstructDto> instructDtos = instructBaseService
            .listInstruct(new InstructListParam(deleteParam.getSourceId(),
                deleteParam.getSourceType(), deleteParam.getClassId(), deleteParam.getCreaterId()));
        if (Util.isEmpty(instructDtos) || instructDtos.size() <= 0)
        {
            return;
        }
        
        // Checks run in the order student, question, source; the first positive id decides what is
        // removed, and nothing happens when all three are 0 or less.
        if (deleteParam.getStudentId() > 0)
        {
            List<Long> s = instructDtos.stream()
                .filter(instruct -> instruct.getStudentId() == deleteParam.getStudentId())
                .filter(instruct -> deleteParam.getQuestionId() <= 0
                    || instruct.getQuestionId() == deleteParam.getQuestionId())
                .map(instruct -> instruct.getId())
                .collect(Collectors.toList());
            
            // Only the first matching record is deleted even if several match; a questionId of 0
            // or less matches any question for this student.
            if (s.size() > 0)
            {
                instructBaseService.delete(s.get(0));
            }
        }
        else if (deleteParam.getQuestionId() > 0)
        {
            List<Long> q = instructDtos.stream()
                .filter(instruct -> instruct.getQuestionId() == deleteParam.getQuestionId())
                .map(instruct -> instruct.getId())
                .collect(Collectors.toList());
            
            if (q.size() > 0)
            {
                // All records with this question are deleted together, whatever their student.
                instructBaseService.delete(q);
            }
            
        }
        else if (deleteParam.getSourceId() > 0)
        {
            // Removes every fetched record whose sourceId equals the requested one.
            List<Long> so = instructDtos.stream()
                .filter(instruct -> instruct.getSourceId() == deleteParam.getSourceId())
                .map(instruct -> instruct.getId())
                .collect(Collectors.toList());
            if (so.size() > 0)
            {
                instructBaseService.delete(so);
            }
            
        }
        
    }
    
    /**
     * 判断是否已存在
     * 
     * @param judgeParam
     * @return
     */
    @Override
    public boolean judgeInstruct(InstructBizJudgeParam judgeParam)
    {
        // Unlike add and delete, question and student are passed to the query as well, so the base
        // service does the matching.
        InstructListParam instructListParam = new InstructListParam(judgeParam.getSourceId(),
            judgeParam.getSourceType(),
            judgeParam.getClassId(),
            judgeParam.getCreaterId());
        instructListParam.setQuestionId(judgeParam.getQuestionId());
        instructListParam.setStudentId(judgeParam.getStudentId());
        List<InstructDto> instructDtos = instructBaseService.listInstruct(instructListParam);
        // Returns true as soon as at least one record matches; the records themselves are not
        // inspected.
        if (Util.isEmpty(instructDtos) || instructDtos.size() <= 0)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * 准备班级
     * 
     * @param sourceIds
     * @param classIds
     * @return
     */
    @Override
    public List<Map<String, Object>> prepareInstructCount(Long[] sourceIds, Long[] classIds)
    {
        // Arrays.asList throws on a null array, so both sourceIds and classIds must be non-null.
        InstructListParam listParam = new InstructListParam();
        listParam.setSourceIds(Arrays.asList(sourceIds));
        
        listParam.setClassIds(Arrays.asList(classIds));
        
        List<Map<String, Object>> list = CollectionUtil.list();
        // 查询所有实例
        List<InstructDto> instructDtos = instructBaseService.listInstruct(listParam);
        // 按照班级分类
        if (instructDtos != null && instructDtos.size() > 0)
        {
            
            // Each source id gets one entry per class that has records for it; classes or sources
            // without records produce no entry.
            for (Long sourceId : listParam.getSourceIds())
            {
                Map<Long, List<InstructDto>> classIdMap = instructDtos.stream()
                    .filter(instruct -> instruct.getSourceId() == sourceId)
                    .collect(Collectors.groupingBy(InstructDto::getClassId, Collectors.toList()));
                
                if (classIdMap == null || classIdMap.size() <= 0)
                {
                    continue;
                }
                for (Entry<Long, List<InstructDto>> entry : classIdMap.entrySet())
                {
                    Long classId = entry.getKey();
                    List<InstructDto> value = entry.getValue();
                    Map<String, Object> map = new HashMap<String, Object>();
                    
                    map.put("sourceId", sourceId);
                    map.put("classId", classId);
                    
                    // questionCount is the number of distinct question ids in the class, counting
                    // 0 as one of them if any record has no question.
                    Map<Long, Long> questionCount = value.stream()
                        .filter(instruct -> instruct.getSourceId() == sourceId)
                        .filter(instruct -> instruct.getClassId() == classId)
                        .collect(Collectors.groupingBy(InstructDto::getQuestionId,
                            Collectors.counting()));
                    map.put("questionCount", questionCount.size());
                    
                    // studentCount counts records with a student, not distinct students: records
                    // (question 1, student 5) and (question 2, student 5) give 2.
                    List<InstructDto> studentCount = value.stream()
                        .filter(instruct -> instruct.getStudentId() > 0)
                        .filter(instruct -> instruct.getSourceId() == sourceId)
                        .filter(instruct -> instruct.getClassId() == classId)
                        .collect(Collectors.toList());
                    map.put("studentCount", studentCount.size());
                    
                    list.add(map);
                    
                }
                
            }
        }
        // An empty query result yields an empty list rather than null.
        return list;
        
    }
    
}
