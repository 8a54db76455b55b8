/*
 * Shows an arrow image whose size follows a scale factor. setSize resizes the view from its
 * current laid-out size by the ratio of the new scale to the old one, and scale records the factor
 * last applied.
 */
package com.velvitro.prod.apollo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//------------------------------------------------------------------------------
// 概要  : 矢印を表示するクラス
//------------------------------------------------------------------------------
public class ArrowView extends ImageView {
    private final int defaultSize = 10;
    public float scale=1.0f;


    //--------------------------------------------------------------
    // 概　要  : コンストラクタ
    // 引  数  : context=Context attrs=AttributeSet
    //--------------------------------------------------------------
    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(float newScale){
        // The current size already carries the previous scale, so it is rescaled by the ratio.
        float ratio = newScale / this.scale;
        // The ratio is taken before scale is overwritten. For example, going from 1.0 to 1.5 with
        // a 40-pixel-wide arrow gives ratio 1.5 and a new width of 60.
        if(newScale == this.scale){
            return;
        }else{
            this.scale = newScale;
        }

        int width = this.getWidth();
        int height = this.getHeight();

        // The cast requires a RelativeLayout parent, and an arrow that has not been laid out yet
        // reports size 0 and stays 0.
        RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams)this.getLayoutParams();
        r.width = (int)(width*ratio);
        r.height = (int)(height*ratio);
        this.setLayoutParams(r);
    }


}
