/*
 * Holds one page of T items along with its paging counters.
 */
package com.ixtenix.fulllivetool.bean

data class ListBean<T>(
    var totalRow: Int?,
    var pageNumber: Int?,
    var lastPage: Boolean?,
    var firstPage: Boolean?,
    var totalPage: Int?,
    var pageSize: Int?,
    var list:List<T>?
) {
    /**
     * Empty default: first page, not last, no list.
     */
    constructor():this(0,0,false,true,0,0,null)

}
