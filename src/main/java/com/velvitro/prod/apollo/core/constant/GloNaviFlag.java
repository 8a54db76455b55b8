package com.velvitro.prod.apollo.core.constant;

import java.util.EnumSet;

/**
 * グローバルナビゲーション
 */
public enum GloNaviFlag {
    // メインメニュー
    /** HOME */
    HOME(0),     //ホーム
    /** MY SHOW */
    MY_SHOW(1),  //マイショー
    /** MAP */
    MAP(2),      //マップ
    /** みんなの広場 */
    COMUNITY(3), //みんなの広場
    /** ガチャ */
    GACHA(4),    //ガチャ
    /** メニュー */
    MENU(5),     //メニュー

    //サブメニュー
    /** BADGE */
    BADGE(6),//バッジ
    /** タウン */
    TOWN(7), //タウン
    /** 地域 */
    FARM(8), //地域

    //みんなの広場
    /** MESSAGE */
    MESSAGE(9),//メッセージ
    /** 応援する */
    CLAP(10),  // 応援する
    /** こらぼ */
    CLUB(11),  //こらぼ
    /**
     * Each index is a position in the flag array from the JSON. Indexes run 0 to 11 with no gaps,
     * so ofSafe finds a match for any value in that range.
     */
    ;

    /**
     * JSONデータに該当するindex
     */
    private int index;

    /**
     * GLONAVIがすべて表示されるデータ<br>
     * HOME, MY_SHOW, MAP, COMUNITY, GACHA, MENUはこのIndexに該当したときに1のようです。
     */
    public static final EnumSet<GloNaviFlag> GLONAVI_ALL_ON = EnumSet.of(HOME, MY_SHOW, MAP, COMUNITY, GACHA, MENU);
    /**
     * GLONAVIがすべて非表示になるデータ
     */
    public static final EnumSet<GloNaviFlag> GLONAVI_ALL_OFF = EnumSet.noneOf(GloNaviFlag.class);
    /**
     * BADGE, TOWN, FARMがすべて表示されるデータ
     */
    public static final EnumSet<GloNaviFlag> ALL_SUB_ON = EnumSet.of(BADGE, TOWN, FARM);
    /**
     * BADGE, TOWN, FARMがすべて非表示になるデータ
     */
    public static final EnumSet<GloNaviFlag> ALL_SUB_OFF = EnumSet.noneOf(GloNaviFlag.class);
    /**
     * MESSAGE, CLAP, CLUBがすべて表示されるデータ
     */
    public static final EnumSet<GloNaviFlag> ALL_COM_ON = EnumSet.of(MESSAGE, CLAP, CLUB);
    /**
     * MESSAGE, CLAP, CLUBがすべて非表示になるデータ
     */
    public static final EnumSet<GloNaviFlag> ALL_COM_OFF = EnumSet.noneOf(GloNaviFlag.class);

    /**
     * コンストラクタ<br>
     * JSONデータに該当するindexを保持する
     * @param index JSONデータに該当するindex
     */
    private GloNaviFlag(int index) {
        // The index is never reassigned after construction, though the field is not final.
        this.index = index;
    }

    /**
     * JSONに記されているindexを渡すとこのクラスで管理しているindexの定数値に変換して返す
     * @param index JSONに記されているindex
     * @return GloNaviFlag型定数
     */
    public static GloNaviFlag of(int index) {
        // This method throws where ofSafe returns null. Use it only when an unknown index should
        // stop processing.
        GloNaviFlag flg = ofSafe(index);
        if (flg == null) {
            throw new IllegalArgumentException(index + "は" + GloNaviFlag.class.getName() + "に変換できません");
        }
        return flg;
    }

    /**
     * JSONに記されているindexを渡すとこのクラスで管理しているindexの定数値に変換して返す
     * @param index JSONに記されているindex
     * @return GloNaviFlag型定数。変換できない場合はnull
     */
    public static GloNaviFlag ofSafe(int index) {
        // This is a linear scan over the twelve constants. Indexes are unique, so at most one can
        // match.
        for (GloNaviFlag flg : GloNaviFlag.values()) {
            if (flg.index == index) {
                return flg;
            }
        }
        return null;
    }

    /**
     * APIから引数で渡された値をEnumSetに変換してから返す
     * @param flags APIで配列で渡された値
     * @return APIで配列で渡された値をEnumSetに変換したもの
     */
    public static EnumSet<GloNaviFlag> convertEnumSet(int[] flags) {
        // The array position itself is taken as the index, and the value 1 means on; any other
        // value means off. For example, {1,0,1} gives {HOME, MAP}. Positions from 12 up are
        // ignored, and a null array throws.
        EnumSet<GloNaviFlag> result = EnumSet.noneOf(GloNaviFlag.class);
        for (int i = 0; i < flags.length; i++) {
            GloNaviFlag target = GloNaviFlag.ofSafe(i);
            if (target != null && flags[i] == 1) {
                result.add(target);
            }
        }
        return result;
    }
}
