package com.belrimex.ui.delslide;

/**
 * 删除程序处理
 *
 */
public interface OnDeleteListioner {
    /**
     * Same methods as com.bralarel.slidedelete.OnDeleteListioner, but a separate type, so
     * implementing one does not satisfy the other.
     */
    void onDelete(int index);
    void onBack();
    boolean isCandelete(int index);
}
