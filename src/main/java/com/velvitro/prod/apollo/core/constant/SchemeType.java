package com.velvitro.prod.apollo.core.constant;

/*
 * スキームタイプ
 */
public enum SchemeType {

    /** HTTP */
    HTTP("http"),
    /** HTTPS */
    HTTPS("https"),
    /** アプリ内API */
    APP_API("app-api"),
    /** マーケット接続 */
    MARKET("market"),
    /** LINE */
    LINE("line"),
    /** Mail To */
    MAIL_TO("mailto"),
    /** cocoppa */
    COCOPPA("cocoppa"),
    /** Market open */
    STORE("storeopen");


    /** スキーム名 */
    private final String name;

    /**
     * The name is the exact scheme string, lowercase, that of and ofSafe compare against.
     */
    private SchemeType(String name) {
        this.name = name;
    }

    /**
     * スキーム名を取得する
     * @return スキーム名
     */
    public String getName() {
        return name;
    }

    /**
     * スキーム名からこのクラスの適切な定数に変換する
     * @param value スキーム名
     * @return スキームタイプ
     * @throws IllegalArgumentException スキーム名から変換できない場合
     */
    public static SchemeType of(String value) {
        // The comparison is case-sensitive, so "HTTP" does not match HTTP. A null value matches
        // nothing and ends in the exception.
        for (SchemeType ret : values()) {
            if (ret.name.equals(value)) {
                return ret;
            }
        }
        throw new IllegalArgumentException(value + "は" + SchemeType.class.getName() + "に変換できませんでした。");
    }

    /**
     * スキーム名からこのクラスの適切な定数に変換する
     * @param value スキーム名
     * @return スキームタイプ。変換できない場合はnull
     */
    public static SchemeType ofSafe(String value) {
        // This is the same lookup as of, but it returns null for unknown or null input instead of
        // throwing.
        for (SchemeType ret : values()) {
            if (ret.name.equals(value)) {
                return ret;
            }
        }
        return null;
    }

}
