package com.pelvoria.chekuang.widget.pullableview;

/**
 * 可拉动的内容视图，由 PullToRefreshLayout 询问是否允许下拉/上拉
 */
public interface Pullable {

    /**
     * true when the content is scrolled to its top, so a downward pull means refresh.
     */
    boolean canPullDown();

    /**
     * true when the content is scrolled to its bottom, so an upward pull means load more.
     */
    boolean canPullUp();
}
