package com.velvitro.prod.apollo.common.dialog;

/**
 * マーケットへのアクセスを確認するOKダイアログの選択後アクションを定義するインタフェース
 */
public interface UpdateDialogListener {

    /**
     * OKを選択した場合に動作を実装します。
     */
    void close();
}
