package com.velvitro.prod.apollo.common.dialog;

/**
 * Yes-No選択ダイアログの選択後アクションを定義するインタフェース
 */
public interface ConfirmDialogListener {

    /**
     * Yesを選択した場合に動作を実装します。
     */
    void onClickPositive();

    /**
     * Noを選択した場合に動作を実装します。
     */
    void onClickNegative();

}
