/*
 * Runs a sample against a fresh context: it adds three instructs under source 10, type 2, class
 * 20, creator 30 and release 40, then prints the grouped listing and the counts for that source
 * and class. Closing the context at the end of the try block also shuts down its embedded
 * database.
 */
package com.we;

import com.we.base.instruct.param.InstructListParam;
import com.we.biz.instruct.param.InstructBizAddParam;
import com.we.biz.instruct.service.IInstructBizService;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * README的示例：轮动下先加两道题，再给第一道题加一个学生
 */
public class InstructExample
{
    
    public static void main(String[] args)
    {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
            InstructConfig.class))
        {
            IInstructBizService instructBizService = context.getBean(IInstructBizService.class);
            // Each pair is a question id and a student id, with 0 meaning none. Under the type 2
            // rules shown in the tests, the third pair fills question 501's studentless row rather
            // than adding a new one.
            long[][] questionAndStudent = {{501, 0}, {502, 0}, {501, 101}};
            for (long[] row : questionAndStudent)
            {
                InstructBizAddParam addParam = new InstructBizAddParam();
                addParam.setSourceId(10);
                addParam.setSourceType(2);
                addParam.setClassId(20);
                addParam.setCreaterId(30);
                addParam.setQuestionId(row[0]);
                addParam.setStudentId(row[1]);
                addParam.setReleaseId(40);
                instructBizService.add(addParam);
            }
            System.out.println(instructBizService.listInstruct(new InstructListParam(10, 2, 20, 30)));
            System.out.println(instructBizService.prepareInstructCount(new Long[] {10L}, new Long[] {20L}));
        }
    }
}
