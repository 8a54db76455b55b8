package com.velvitro.prod.apollo.common.dialog;

/**
 * OKダイアログの選択後アクションを定義するインタフェース
 */
public interface ErrorDialogListener {

    /**
     * OKを選択した場合に動作を実装します。
     */
    void close();
}
