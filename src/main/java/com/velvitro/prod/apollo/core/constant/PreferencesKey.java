/*
 * Gives the string keys under which values are saved in SharedPreferences, with getKey returning
 * the stored name. Changing a key string leaves values already saved on a device under the old
 * name, and those values are no longer read.
 */
package com.velvitro.prod.apollo.core.constant;

/**
 * SharedPreferencesをセットするキー
 */
public enum PreferencesKey {

    /** Cert */
    CERT("android_cert"),

    /** UUID */
    UUID("android_uuid"),

    /** 現在の言語 */
    LANG("android_lang"),

    /** 最終通信日 */
    LAST_UPDATE("last_update"),

    /** デバイストークン */
    DEVICE_TOKNE("device_token"),

    /** マップの更新日時を記録するPreference */
    MAP_UPDATE_TIME("map_update_time"),

    /** ガチャの更新日時を記録するPreference */
    GACHA_UPDATE_TIME("gacha_update_time"),

    /** サウンドオンオフ */
    SOUND_FLAG("sound_flag"),
    
    /** オープニングオンオフ */
    OPENING_FLAG("opening_flag"),

    /** Web Version **/
    WEB_VERSION("web_version"),

    /** 現在クライアントにインストールされているWeb Version **/
    CLIENT_WEB_VERSION("client_web_version"),

    /** 下書き設定のオンオフ */
    DRAFT_OF_POST("draft_of_post"),
    
    /**自分のメッセージボードのコメント更新日時を記録するプリファレンス*/
    OWN_MSG_BOARD_COMMENT_UPDATE_DATE("own_msg_board_comment_update_date")
    
    ;

    /** キー */
    private final String key;

    private PreferencesKey(String key) {
        this.key = key;
    }

    /**
     * Preferencesに紐づくキー文字列を取得
     * @return キー文字列
     */
    public String getKey() {
        return key;
    }
}
