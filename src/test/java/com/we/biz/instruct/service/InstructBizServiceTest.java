/*
 * Exercises the business instruct service against a real context and its embedded database. Each
 * test builds a new context in start and closes it in stop. Because every context gets its own
 * uniquely named database, tests never see each other's rows. The add and delete helpers fix the
 * scope (source 10, class 20, creator 30, release 40), and rows and groups reduce results to
 * strings so that the assertions compare plain lists and sets.
 */
package com.we.biz.instruct.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.we.InstructConfig;
import com.we.base.common.enums.ObjectTypeEnum;
import com.we.base.instruct.dto.InstructDto;
import com.we.base.instruct.param.InstructListParam;
import com.we.biz.instruct.dto.InstructBizDto;
import com.we.biz.instruct.param.InstructBizAddParam;
import com.we.biz.instruct.param.InstructBizDeleteParam;
import com.we.biz.instruct.param.InstructBizJudgeParam;
import com.we.core.db.page.Page;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class InstructBizServiceTest
{
    
    /**
     * The sheet type code from the enum, which is 1; its add rules differ from ROTATION's.
     */
    private static final int SHEET = ObjectTypeEnum.ASSINGNMENTSHEET.intKey();
    
    /**
     * One above SHEET, so 2, giving a second source type that never equals the sheet code.
     */
    private static final int ROTATION = SHEET + 1;
    
    private AnnotationConfigApplicationContext context;
    
    private IInstructBizService instructBizService;
    
    @BeforeEach
    void start()
    {
        context = new AnnotationConfigApplicationContext(InstructConfig.class);
        instructBizService = context.getBean(IInstructBizService.class);
    }
    
    @AfterEach
    void stop()
    {
        // Closing the context shuts down its embedded database, so the next test starts with an
        // empty table.
        context.close();
    }
    
    /**
     * Adds one row with creator 30 and release 40 fixed, and the three-argument form below also
     * fixes source 10 and class 20.
     */
    private void add(long sourceId, long classId, int sourceType, long questionId, long studentId)
    {
        InstructBizAddParam addParam = new InstructBizAddParam();
        addParam.setSourceId(sourceId);
        addParam.setSourceType(sourceType);
        addParam.setClassId(classId);
        addParam.setCreaterId(30);
        addParam.setQuestionId(questionId);
        addParam.setStudentId(studentId);
        addParam.setReleaseId(40);
        instructBizService.add(addParam);
    }
    
    private void add(int sourceType, long questionId, long studentId)
    {
        add(10, 20, sourceType, questionId, studentId);
    }
    
    /**
     * Deletes within source 10, class 20 and type ROTATION, where a zero question or student id
     * widens what is removed.
     */
    private void delete(long questionId, long studentId)
    {
        InstructBizDeleteParam deleteParam = new InstructBizDeleteParam();
        deleteParam.setSourceId(10);
        deleteParam.setSourceType(ROTATION);
        deleteParam.setClassId(20);
        deleteParam.setCreaterId(30);
        deleteParam.setQuestionId(questionId);
        deleteParam.setStudentId(studentId);
        instructBizService.delete(deleteParam);
    }
    
    /**
     * 来源10、班级20下各行的 题目:学生，按id排序
     */
    private List<String> rows()
    {
        // Type 0 leaves source_type unfiltered, so rows of both types appear, and 501:0 means
        // question 501 with no student.
        return instructBizService.listInstructAll(new InstructListParam(10, 0, 20, 30))
            .stream()
            .map(instruct -> instruct.getQuestionId() + ":" + instruct.getStudentId())
            .collect(Collectors.toList());
    }
    
    /**
     * Takes the named list from the grouped map and turns each group into
     * key:releaseId:childCount, so 501:40:1 is question 501 with one child; the set drops
     * ordering.
     */
    private Set<String> groups(Object grouped, String list, String key, String children)
    {
        List<?> groups = (List<?>) ((Map<?, ?>) grouped).get(list);
        return groups.stream()
            .map(group -> (Map<?, ?>) group)
            .map(group -> group.get(key) + ":" + group.get("releaseId") + ":"
                + ((List<?>) group.get(children)).size())
            .collect(Collectors.toSet());
    }
    
    @Test
    void pagedListReturnsBizRowsOfThePage()
    {
        add(ROTATION, 501, 0);
        add(ROTATION, 502, 0);
        add(ROTATION, 503, 0);
        InstructListParam listParam = new InstructListParam(10, ROTATION, 20, 30);
        
        // Three rows in pages of size 2: page 2 skips two rows and holds only question 503.
        Page page = (Page) instructBizService.listInstruct(listParam, new Page().setPageNo(2).setPageSize(2));
        assertEquals(1, page.getList().size());
        // Paged rows come back as InstructBizDto rather than the base type.
        InstructBizDto row = assertInstanceOf(InstructBizDto.class, page.getList().get(0));
        assertEquals(503, row.getQuestionId());
        
        // Page 3 skips four rows, more than exist, so its list is empty.
        page = (Page) instructBizService.listInstruct(listParam, new Page().setPageNo(3).setPageSize(2));
        assertTrue(page.getList().isEmpty());
    }
    
    @Test
    void unpagedListFilters()
    {
        add(ROTATION, 501, 0);
        add(ROTATION, 502, 0);
        InstructListParam listParam = new InstructListParam(10, ROTATION, 20, 30);
        // Adds a question filter on top of the scope that the constructor sets.
        listParam.setQuestionId(502);
        
        List<InstructDto> instructDtos = instructBizService.listInstructAll(listParam);
        assertEquals(1, instructDtos.size());
        assertEquals(502, instructDtos.get(0).getQuestionId());
    }
    
    @Test
    void listGroupsByStudentAndByQuestion()
    {
        // Two rows link a question to a student, and question 503 has none.
        add(ROTATION, 501, 101);
        add(ROTATION, 502, 102);
        add(ROTATION, 503, 0);
        
        Object grouped = instructBizService.listInstruct(new InstructListParam(10, ROTATION, 20, 30));
        // Students 101 and 102 each form a group of one row, and student 0 forms no group.
        // Question 503 still forms a group, but with no children.
        assertEquals(Set.of("101:40:1", "102:40:1"),
            groups(grouped, "studentIdList", "studentId", "studentIdChildren"));
        assertEquals(Set.of("501:40:1", "502:40:1", "503:40:0"),
            groups(grouped, "questionIdList", "questionId", "questionIdChildren"));
    }
    
    @Test
    void addRecordsTheFirstRow()
    {
        // The first row of a scope is stored even though its question and student ids are 0.
        add(SHEET, 0, 0);
        
        // An empty param filters nothing, so the single row is found regardless of scope.
        List<InstructDto> instructDtos = instructBizService.listInstructAll(new InstructListParam());
        assertEquals(1, instructDtos.size());
        assertEquals(SHEET, instructDtos.get(0).getSourceType());
        assertEquals(40, instructDtos.get(0).getReleaseId());
    }
    
    @Test
    void addAssignmentSheetRules()
    {
        add(SHEET, 0, 0);
        // For sheets, the first real student replaces the 0:0 row instead of adding a second row.
        add(SHEET, 0, 101);
        assertEquals(List.of("0:101"), rows());
        add(SHEET, 0, 102);
        assertEquals(List.of("0:101", "0:102"), rows());
        // A student that is already present is ignored.
        add(SHEET, 0, 102);
        assertEquals(List.of("0:101", "0:102"), rows());
    }
    
    @Test
    void addRotationRules()
    {
        add(ROTATION, 0, 0);
        // For ROTATION, the first question also replaces the 0:0 row.
        add(ROTATION, 501, 0);
        assertEquals(List.of("501:0"), rows());
        add(ROTATION, 502, 0);
        // A repeated studentless question is ignored.
        add(ROTATION, 502, 0);
        assertEquals(List.of("501:0", "502:0"), rows());
        // A student fills question 501's empty row in place, keeping its position in id order.
        add(ROTATION, 501, 101);
        assertEquals(List.of("501:101", "502:0"), rows());
        add(ROTATION, 503, 102);
        // Repeating an existing question:student pair adds nothing.
        add(ROTATION, 503, 102);
        assertEquals(List.of("501:101", "502:0", "503:102"), rows());
    }
    
    @Test
    void deleteByStudentQuestionAndSource()
    {
        add(ROTATION, 501, 101);
        add(ROTATION, 504, 101);
        add(ROTATION, 502, 102);
        add(ROTATION, 503, 0);
        // With both ids set, only that exact pair is removed.
        delete(504, 101);
        assertEquals(List.of("501:101", "502:102", "503:0"), rows());
        // Question 0 removes every row of student 102.
        delete(0, 102);
        assertEquals(List.of("501:101", "503:0"), rows());
        // Student 0 removes only question 503's studentless row.
        delete(503, 0);
        assertEquals(List.of("501:101"), rows());
        // Both ids 0 clear every row in the scope.
        delete(0, 0);
        assertEquals(List.of(), rows());
    }
    
    @Test
    void judgeInstructTellsWhetherItExists()
    {
        add(ROTATION, 501, 101);
        // Source type and creator stay 0 here, yet the row added under ROTATION is still found.
        InstructBizJudgeParam judgeParam = new InstructBizJudgeParam();
        judgeParam.setSourceId(10);
        judgeParam.setClassId(20);
        judgeParam.setQuestionId(501);
        judgeParam.setStudentId(101);
        assertTrue(instructBizService.judgeInstruct(judgeParam));
        
        // Changing only the student gives a pair that was never added.
        judgeParam.setStudentId(102);
        assertFalse(instructBizService.judgeInstruct(judgeParam));
    }
    
    @Test
    void prepareInstructCountCountsEachSourceAndClass()
    {
        add(10, 20, ROTATION, 501, 101);
        add(10, 20, ROTATION, 502, 102);
        // Class 21 holds one question without a student, and source 12 lies outside the requested
        // ids.
        add(10, 21, ROTATION, 501, 0);
        add(11, 20, ROTATION, 501, 101);
        add(12, 20, ROTATION, 501, 101);
        
        Set<String> counts = instructBizService.prepareInstructCount(new Long[] {10L, 11L}, new Long[] {20L, 21L})
            .stream()
            .map(map -> map.get("sourceId") + "/" + map.get("classId") + ":" + map.get("questionCount") + ":"
                + map.get("studentCount"))
            .collect(Collectors.toSet());
        // Source 10 with class 20 has two questions and two students. Source 10 with class 21
        // counts one question and zero students because student 0 is not counted. Source 12 does
        // not appear at all.
        assertEquals(Set.of("10/20:2:2", "10/21:1:0", "11/20:1:1"), counts);
    }
}
