/*
 * Defines shared result codes, each pairing a numeric code with a severity Level. OK is code 0 at
 * level OK, and codes 1 to 4 are all at level ERROR.
 */
package com.velvitro.prod.apollo.core.constant;

/**
 * 共通の結果コード
 */
public enum ResultCode {

    /** OK */
    OK(Level.OK, 0),

    /** それ以外のエラー */
    ERR_OTHER(Level.ERROR, 1),

    /** リクエストの不正エラー */
    ERR_REQUEST_FAULT(Level.ERROR, 2),

    /** リクエストのタイムアウトエラー */
    ERR_REQUEST_TIMEOUT(Level.ERROR, 3),

    /** 解析エラー */
    ERR_JSON_ANALYZE(Level.ERROR, 4),

    /**
     * Codes follow declaration order from 0, and no constant here uses WARN or INFO.
     */
    ;

    private final Level lv;
    private final Integer code;

    private ResultCode(Level lv, Integer code) {
        this.lv = lv;
        this.code = code;
    }

    /**
     * レベルを取得
     * @return レベル
     */
    public Level getLevel() {
        return lv;
    }

    /**
     * コードを取得
     * @return コード
     */
    public Integer getCode() {
        return code;
    }

    /**
     * 結果レベル定数
     */
    public enum Level {

        /** OK */
        OK(0),

        /** エラー */
        ERROR(1),

        /** ワーニング */
        WARN(-1),

        /** 情報 */
        INFO(-1),

        ;

        private final Integer cd;

        /**
         * WARN and INFO both carry -1, so Level.getCode cannot tell them apart; only the Level
         * constant itself can.
         */
        private Level(Integer v) {
            this.cd = v;
        }

        /**
         * コードを取得
         * @return コード
         */
        public Integer getCode() {
            return cd;
        }
    }

}
