/*
 * Reads and writes the instruct table through JdbcTemplate with hand-built SQL. Both list methods
 * go through select, which appends a placeholder condition for each active filter and adds the
 * bound value to args at the same step, so the SQL and the argument array stay aligned. The paged
 * variant then appends the limit and offset values last. Rows become InstructDto by matching
 * column names to properties, and the list delete loops over the single-id delete.
 */
package com.we.base.instruct.service;

import com.we.base.instruct.dto.InstructDto;
import com.we.base.instruct.param.InstructAddParam;
import com.we.base.instruct.param.InstructListParam;
import com.we.base.instruct.param.InstructUpdateParam;
import com.we.core.common.util.Util;
import com.we.core.db.page.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class InstructBaseService implements IInstructBaseService
{
    
    /**
     * Built once and shared by every query; it maps a column such as class_id to classId by name.
     */
    private static final RowMapper<InstructDto> ROW_MAPPER = new BeanPropertyRowMapper<>(InstructDto.class);
    
    @Autowired
    JdbcTemplate jdbcTemplate;
    
    @Override
    public Page listInstructPage(InstructListParam listParam, Page page)
    {
        List<Object> args = new ArrayList<>();
        // Limit and offset are appended after select so that their two values land at the end of
        // args, matching the last two placeholders.
        String sql = select(listParam, args) + " limit ? offset ?";
        args.add(page.getPageSize());
        // The offset skips the earlier pages: page 2 with size 2 gives (2 - 1) * 2 = 2, so rows
        // three and four are read.
        args.add((page.getPageNo() - 1) * page.getPageSize());
        // Chained accessors make setList return the same Page, so the caller's page comes back
        // carrying the rows.
        return page.setList(jdbcTemplate.query(sql, ROW_MAPPER, args.toArray()));
    }
    
    @Override
    public List<InstructDto> listInstruct(InstructListParam listParam)
    {
        List<Object> args = new ArrayList<>();
        return jdbcTemplate.query(select(listParam, args), ROW_MAPPER, args.toArray());
    }
    
    @Override
    public void addOne(InstructAddParam addParam)
    {
        jdbcTemplate.update("insert into instruct (source_id, source_type, class_id, creater_id,"
            + " question_id, student_id, release_id) values (?, ?, ?, ?, ?, ?, ?)",
            addParam.getSourceId(), addParam.getSourceType(), addParam.getClassId(),
            addParam.getCreaterId(), addParam.getQuestionId(), addParam.getStudentId(),
            addParam.getReleaseId());
    }
    
    /**
     * 只更新大于0的字段
     * 
     * @param updateParam
     */
    @Override
    public void updateOne(InstructUpdateParam updateParam)
    {
        // nullif turns a 0 argument into null, and coalesce then falls back to the column's
        // current value. For example, questionId 0 with studentId 101 leaves question_id unchanged
        // and sets student_id to 101. An id that matches no row updates nothing.
        jdbcTemplate.update("update instruct set question_id = coalesce(nullif(?, 0), question_id),"
            + " student_id = coalesce(nullif(?, 0), student_id) where id = ?",
            updateParam.getQuestionId(), updateParam.getStudentId(), updateParam.getId());
    }
    
    @Override
    public void delete(long id)
    {
        jdbcTemplate.update("delete from instruct where id = ?", id);
    }
    
    @Override
    public void delete(List<Long> ids)
    {
        // Runs one delete statement per id, in list order; an empty list does nothing and a null
        // list throws NullPointerException.
        for (long id : ids)
        {
            delete(id);
        }
    }
    
    /**
     * 按大于0的字段和非空的id列表过滤
     * 
     * @param listParam
     * @param args
     * @return
     */
    private String select(InstructListParam listParam, List<Object> args)
    {
        // The always-true 1 = 1 lets every later condition start with and, whichever filters are
        // present; with no active filters the whole table is listed.
        StringBuilder sql = new StringBuilder("select * from instruct where 1 = 1");
        where(sql, args, "source_id", listParam.getSourceId());
        where(sql, args, "source_type", listParam.getSourceType());
        where(sql, args, "class_id", listParam.getClassId());
        where(sql, args, "creater_id", listParam.getCreaterId());
        where(sql, args, "question_id", listParam.getQuestionId());
        where(sql, args, "student_id", listParam.getStudentId());
        // List conditions are added on top of the scalar ones, so sourceId 10 together with
        // sourceIds [10, 11] still returns only source 10.
        in(sql, args, "source_id", listParam.getSourceIds());
        in(sql, args, "class_id", listParam.getClassIds());
        // Ordering by id gives a fixed row order, so successive limit and offset pages neither
        // repeat nor skip rows.
        return sql.append(" order by id").toString();
    }
    
    private void where(StringBuilder sql, List<Object> args, String column, long value)
    {
        // Zero and negative values add no condition, which is why an all-zero param lists every
        // row.
        if (value > 0)
        {
            sql.append(" and ").append(column).append(" = ?");
            args.add(value);
        }
    }
    
    private void in(StringBuilder sql, List<Object> args, String column, List<Long> values)
    {
        if (!Util.isEmpty(values))
        {
            // Writes one placeholder per value, so three ids give in (?, ?, ?), and the ids are
            // added to args in the same order.
            sql.append(" and ").append(column).append(" in (")
                .append(String.join(", ", Collections.nCopies(values.size(), "?")))
                .append(")");
            args.addAll(values);
        }
    }
}
