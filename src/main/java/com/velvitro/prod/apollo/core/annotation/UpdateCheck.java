package com.velvitro.prod.apollo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity実行時にクラスに付与すると最新版が出ているかチェックするアノテーション<br>
 * ロード画面、任意アップデートの表示も出来る
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpdateCheck {

    /**
     * バージョンチェック中にダイアログ上にロード画面を表示するか否か
     * @return 表示する場合は true
     */
    boolean showLoading() default false;

    /**
     * 任意アップデートを表示するか否か
     * @return 表示する場合は true
     */
    boolean showOptionalUpdate() default false;
}
