/*
 * Page request and result: pageNo and pageSize go in, list receives that page's rows, and the
 * setters chain.
 */
package com.we.core.db.page;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Page
{
    /**
     * 页码，从1开始
     */
    private int pageNo;
    
    private int pageSize;
    
    @SuppressWarnings("rawtypes")
    private List list;
}
