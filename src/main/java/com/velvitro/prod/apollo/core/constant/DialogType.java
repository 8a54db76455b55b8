/*
 * Maps each dialog kind to the layout resource used to show it: CONFIRM uses dialog_alert and
 * ERROR uses dialog_error.
 */
package com.velvitro.prod.apollo.core.constant;

import com.velvitro.prod.apollo.R;

/**
 * ダイアログタイプ
 */
public enum DialogType {

    /** 確認ダイアログ */
    CONFIRM(R.layout.dialog_alert),
    /** エラーダイアログ */
    ERROR(R.layout.dialog_error);

    /** リソースID */
    private final int resoruceId;

    private DialogType(int resoruceId) {
        this.resoruceId = resoruceId;
    }

    /**
     * リソースIDを取得する
     * @return リソースID
     */
    public int getResourceId() {
        return resoruceId;
    }

}
