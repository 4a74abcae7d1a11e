/*
 * An activity that paints its window background white, configures the status bar through
 * StatusBarManager and then calls Engine.startup() when created, and that destroys its
 * StatusBarManager state when it is itself destroyed.
 */
package tech.belnevex.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tech.belnevex.core.statusbar.StatusBarManager;
import tech.belnevex.core.utils.MADPLogger;

public class DefaultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        setupStatusBar();
        // Runs after the window background and status bar are set up, so the engine starts on an
        // already styled screen.
        Engine.startup();

    }

    private void setupStatusBar() {
        // Each setter only records a choice; nothing takes effect until apply() is called at the
        // end.
        StatusBarManager manager = StatusBarManager.with(this);
        //使用默认的沉浸式
        manager.useDefaultImmersion();
        //适配暗色/亮色 状态栏
        manager.autoDarkMode(true);
        //开启沉浸式
        manager.immersive(true);
        //状态栏字体颜色
        manager.statusBarDarkFont(true);
        //状态栏背景
        manager.statusBarBackground(false);
        // 生效设置
        manager.apply();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MADPLogger.d(getClass().getSimpleName(), "DefaultActivity 被销毁了");
        // Asks StatusBarManager.with again for this activity instead of keeping the manager from
        // setupStatusBar, and runs after super.onDestroy.
        StatusBarManager.with(this).destroy();
    }

}
