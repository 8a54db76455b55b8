/*
 * Lists the server endpoints the app calls and builds their request URLs. Each constant pairs a
 * scheme, a path relative to the server context, and the bean class for the response; that class
 * is null for entries such as REGIST_START or LOGIN. createUrl assembles the full address from
 * environment settings: the scheme, the domain, the context path and the endpoint path, then a
 * timestamp parameter and any caller parameters. The settings object is read once, when the enum
 * class is first loaded, so the environment config must be available before any constant is used.
 */
package com.velvitro.prod.apollo.core.config;

import app.util.Settings;

import android.net.Uri;

import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.core.constant.PropertiesKey;
import com.velvitro.prod.apollo.core.constant.SchemeType;
import com.velvitro.prod.apollo.core.util.LogUtil;
import com.velvitro.prod.apollo.net.data.ResponseBase;
import com.velvitro.prod.apollo.net.response.ResponseBadgeUpdate;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.net.response.ResponseCocoppaLink;
import com.velvitro.prod.apollo.net.response.ResponseConsumeCheck;
import com.velvitro.prod.apollo.net.response.ResponseConsumeComplete;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardList;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardTranslate;
import com.velvitro.prod.apollo.net.response.ResponseProductList;
import com.velvitro.prod.apollo.net.response.ResponseRegist;
import com.velvitro.prod.apollo.net.response.ResponseTermProductList;
import com.velvitro.prod.apollo.net.response.ResponseTransfer;
import com.velvitro.prod.apollo.net.response.ResponseUpdateCheck;

import java.util.Map;

/**
 * APIコール設定クラス
 */
public enum ApiConfig {

    /**
     * ロード画面時のバージョンチェック
     */
    UPDATE_CHECK(SchemeType.HTTP, "start/android/update/check", ResponseUpdateCheck.class),

    /**
     * スタートページ
     */
    REGIST_START(SchemeType.HTTP, "start/android/index", null),

    /**
     * 新規会員登録の初回画面
     */
    REGIST_FIRST(SchemeType.HTTP, "signup/android/regist/index/1", null),

    /**
     * 新規会員登録のAPI<br>
     * REGIST_FIRSTで作られた画面からのみコールされる想定
     */
    REGIST(SchemeType.HTTPS, "signup/android/regist/complete", ResponseRegist.class),

    /**
     * 引継ぎ処理
     */
    TRANSFER(SchemeType.HTTPS, "transfer/android/regist/complete", ResponseTransfer.class),

    /**
     * ログイン処理
     */
    LOGIN(SchemeType.HTTPS, "access/android/login/complete", null),

    /**
     * 購入時に必要な商品情報（パック）を問い合わせるAPI
     */
    PRODUCT_INFO(SchemeType.HTTPS, "billing/android/product/info", ResponseProductList.class),

    /**
     * 購入時に必要な商品情報（期間指定アイテム）を問い合わせるAPI
     */
    PRODUCT_TERM_INFO(SchemeType.HTTPS, "billing/android/product/infoForTerm", ResponseTermProductList.class),

    /**
     * 在庫中の商品を消費可能か確認するAPI
     */
    CONSUME_CHECK(SchemeType.HTTPS, "billing/android/consume/check", ResponseConsumeCheck.class),

    /**
     * 実際に商品を消費するAPI
     */
    CONSUME_COMPLETE(SchemeType.HTTPS, "billing/android/consume/complete", ResponseConsumeComplete.class),

    /**
     * 購入商品のお手入れが完了したことを通知する
     */
    BILLING_COMPLETE(SchemeType.HTTPS, "billing/android/purchase/complete", ResponseBillingComplete.class),

    /**
     * 期間指定アイテム購入商品のお手入れが完了したことを通知する
     */
    BILLING_TERM_COMPLETE(SchemeType.HTTPS, "billing/android/purchase/completeForTerm", ResponseBillingComplete.class),

    /**
     * Push通知にレジストを行う
     */
    REGIST_PUSH_TOKEN(SchemeType.HTTP, "push/register/complete", ResponseBase.class),

    /**
     * 他コンテンツで追加された登録済みアイテムのバッジ管理<br>
     * 他コンテンツで新たに登録したアイテムがあれば空の吹き出しが表示される
     */
    UPDATE_BADGE(SchemeType.HTTP, "show/update/check", ResponseBadgeUpdate.class),

    /**
     * マイショー
     */
    MY_SHOW(SchemeType.HTTP, "show/home/index", null),
    /**
     * 他者のショー
     */
    OTHER_SHOW(SchemeType.HTTP, "show/other/index", null),
    /**
     * 友だち管理
     */
    FRIEND_LIST(SchemeType.HTTP, "friend/list/index", null),
    /**
     * お知らせ
     */
    NEWS(SchemeType.HTTP, "information/list/index", null),
    /**
     * マイページ
     */
    MY_PAGE(SchemeType.HTTP, "mypage/index/index", null),
    /**
     * メニュー（設定関係の画面を表示する）
     */
    MENU(SchemeType.HTTP, "menu/index/", null),
    /**
     *この端末を引継ぐボタン用
     */
    MENU_CONNECT(SchemeType.HTTP, "menu/connect/index", null),
    /**
     * cocoppa利用連携用APIコール先
     */
    COCOPPA_LINK(SchemeType.HTTP, "menu/connect/register", ResponseCocoppaLink.class),
    /**
     * ガチャ
     */
    GACHA(SchemeType.HTTP, "gacha/list/show", null),
    /**
     * こらぼ
     */
    CLUB(SchemeType.HTTP, "guild/top/index", null),
    /**
     * ショップ
     */
    SHOP(SchemeType.HTTP, "shop/list/show", null),
    /**
     * カプセル
     */
    MEDAL(SchemeType.HTTP, "exchange/theme/list/index", null),
    /**
     * メダル
     */
    STONE(SchemeType.HTTP, "exchange/stone/list/index", null),
    /**
     * クエスト
     */
    QUEST(SchemeType.HTTP, "quest/list/challenge", null),
    /**
     * マップ
     */
    MAP(SchemeType.HTTP, "map/detail/show", null),
    /**
     *他者のショーを見に行くボタン
     */
    VISIT_RANDOM(SchemeType.HTTP, "show/other/random", null),

    /**
     *たまにはこの友だちに応援に行こう！
     */
    VISIT_RETURN(SchemeType.HTTP, "show/cheer/history/index", null),
    /**
     *あなたにオススメの友だち
     */
    VISIT_FRIEND(SchemeType.HTTP, "show/recommend/index", null),
    /**
     *ステージ変更
     */
    CHANGE_STAGE(SchemeType.HTTP, "show/change/index", null),
    /**
     *着せかえ変更
     */
    CHANGE_FASHION(SchemeType.HTTP, "show/clothes/change/index", null),
    /**
     *購入履歴
     */
    BILLINGSTATUS(SchemeType.HTTP, "billing/detail/info", null),
    /**
     * スペシフィック広告
     */
    SPECIFIC(SchemeType.HTTP, "about/top/link", null),
    /**
     * ファンド広告
     */
    FUND(SchemeType.HTTP, "about/top/link", null),
    /**
     * 着せかえ
     */
    AVATAR_SELECT(SchemeType.HTTP, "signup/android/avatar/index", null),
    /**
     * かんたんお問い合わせ用
     */
    FAQ_INQUIRY(SchemeType.HTTP, "faq/inquiry/index2", null),

    /**
     * メッセージボード情報取得<p>
     * 自分のユーザー情報（userId）フォロワーのuserIdを指定して取得。
     */
    MSGBOARD_LIST(SchemeType.HTTP, "mypage/msgboard/list/listJson", ResponseMsgBoardList.class),

    /**
     * メッセージボードに登録
     */
    MSGBOARD_REGIST(SchemeType.HTTP, "mypage/msgboard/regist/registCommentJson", ResponseBase.class),

    /**
     * メッセージボード翻訳フラグの更新
     */
    MSGBOARD_TRANSLATE(SchemeType.HTTP, "mypage/msgboard/list/translateJson", ResponseMsgBoardTranslate.class),

    /**
     * メッセージボード削除
     */
    MSGBOARD_DELETE(SchemeType.HTTP, "mypage/msgboard/remove/removeCommentJson", ResponseBase.class),

    /**
     * The constant list ends here and new endpoints go above. SPECIFIC and FUND share the path
     * "about/top/link", so a path alone does not identify a single constant.
     */
    ;

    /**
     * Propertiesのシングルトンインスタンス
     */
    private static final Settings prop = AppDelegate.getEnvConfig();

    /**
     * スキーマ
     */
    private final SchemeType scheme;

    /**
     * Apiへアクセスするための文字列
     */
    private final String apiUrl;

    /**
     * レスポンスを格納するBeanのClassクラス
     */
    private final Class<? extends ResponseBase> response;

    /**
     * コンストラクタ。<br>
     * 以下の処理を呼び出すための情報を保持する
     * <ol>
     * <li>スキーマ</li>
     * <li>API</li>
     * <li>レスポンスを格納するBean</li>
     * </ol>
     * @param scheme スキーマ
     * @param apiUrl API
     * @param response レスポンスを格納するBean
     */
    private ApiConfig(SchemeType scheme, String apiUrl, Class<? extends ResponseBase> response) {
        // The response class may be null, and it is stored as given, so no default bean is
        // substituted.
        this.scheme = scheme;
        this.apiUrl = apiUrl;
        this.response = response;
    }

    /**
     * スキーマを取得する
     * @return スキーマ
     */
    public SchemeType getScheme() {
        return scheme;
    }

    /**
     * APIを取得する
     * @return API
     */
    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * レスポンスを格納するBeanのClassクラスを取得する
     * @return レスポンスを格納するBeanのClassクラス
     */
    public Class<? extends ResponseBase> getResponseClass() {
        // Returns null for constants declared with null, such as MY_SHOW or GACHA, so this value
        // alone cannot be relied on to pick a parser.
        return response;
    }

    /**
     * 各種Apiをコールするためのパラメーターを作成する
     * @param params 追加するパラメータ
     * @return Apiをコールするためのパラメーター
     */
    public String createUrl(Map<String, String> params) {
        // 接続先URLビルダー
        Uri.Builder builder = new Uri.Builder();
        if (getScheme() == SchemeType.HTTPS && prop.getBooleanProperty(PropertiesKey.USE_HTTPS.getKey()) == false) {
            // HTTPSの時は一応切り替え可能に
            builder.scheme(SchemeType.HTTP.getName());
        } else {
            // Covers HTTP entries, and HTTPS entries while use_https is true.
            builder.scheme(getScheme().getName());
        }

        // The domain goes in without encoding, so a "host:port" value passes through unchanged.
        builder.encodedAuthority(prop.getDomain());
        // The context is appended before the endpoint path and neither is encoded, so their
        // slashes stay segment separators. For example, a context of "app" with UPDATE_CHECK gives
        // the path "app/start/android/update/check" under the domain.
        builder.appendEncodedPath(prop.getProperty(PropertiesKey.CONTEXT.getKey()));
        builder.appendEncodedPath(getApiUrl());
        // rnd is the current time in milliseconds, so two calls made even a moment apart produce
        // different URLs. It is always the first query parameter, and a caller entry also named
        // "rnd" adds a second value instead of replacing it.
        builder.appendQueryParameter("rnd", Long.toString(System.currentTimeMillis()));

        // A null map adds nothing beyond rnd, and so does an empty one. Keys and values are
        // encoded by appendQueryParameter, so callers pass raw text.
        if (params != null) {
            // 各Apiへ付与する基本パラメーター
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }

        // The builder is built twice, but its state, including the rnd value, is already fixed, so
        // the logged URL and the returned URL are the same string.
        LogUtil.d(builder.build().toString());

        return builder.build().toString();
    }

    /**
     * 各種Apiをコールするためのパラメータを作成する
     * @return Apiをコールするためのパラメータ
     */
    public String createUrl() {
        // Delegates with null, which yields scheme, domain, paths and rnd only.
        return createUrl(null);
    }

}
