package com.telrira.guobao;

import android.content.Intent;

import com.z9.sdk.XMSplashActivity;

public class Z9StartActivity extends XMSplashActivity{
	/**
     * 设置启动动画结束之后的动作。这里是开启自己的主界面。。
     * 在这两小段之间，你可以做自己的其他事情。
     */
    @Override
    public void onSplashStop() {
        // finish() takes the splash off the back stack, so Back from Guobao won't return to it.
        Intent intent = new Intent(this, Guobao.class);
        startActivity(intent);
        finish(); // 调用结束启动动画的方法
    }

    /**
     * 启动动画背景的颜色。需要用十六进制颜色值表示，例如白色表示为“0xFFFFFFFF”
     */
    @Override
    public int getBackgroundColor() {
        return 0xFFFFFFFF;
    }

}
