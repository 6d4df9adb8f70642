package com.dravevo.redcore.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.StrategyConfig;
import com.dravevo.redcore.ui.view.WtmView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's pages: keeps the page's subscriptions, applies the strategy's watermark and
 * screenshot policy, and closes the page when every page is asked to close.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created with the page, so subclasses can add to it right after super.onCreate; cleared in
     * onDestroy.
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 关闭所有页面 (posted before the login page is opened)
        mDisposable.add(RxBus.getDefault().toFlowable(Event.ActivityFinish.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> finish()));
        // The bound method reference calls a subclass's setWatermark override, so a page that
        // stays clear also stays clear on updates.
        followStrategy(this, mDisposable, this::setWatermark);
    }

    /**
     * Applies the strategy's screenshot policy to the page and follows the updates of both policies
     * that ConfigManager posts; pages on another base (the main screen) call it as well.
     */
    public static void followStrategy(Activity page, CompositeDisposable disposable, Runnable setWatermark) {
        // Only the screenshot policy is applied now. The watermark is laid when the content is set
        // (onContentChanged).
        applyScreenShotConfig(page, ConfigManager.getInstance().getStrategyConfig());
        // Watermark events carry no config. setWatermark reads the current one from ConfigManager.
        disposable.add(RxBus.getDefault().toFlowable(Event.UpdateWaterMarkConfig.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> setWatermark.run()));
        // Screenshot events carry their own config, which is used as is.
        disposable.add(RxBus.getDefault().toFlowable(Event.UpdateScreenShotConfig.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> applyScreenShotConfig(page, event.mStrategyConfig)));
    }

    /**
     * Every setContentView replaces the content, so the watermark is laid over it again.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setWatermark();
    }

    /**
     * Lays the strategy's watermark over the page (layWatermark). Pages that must stay clear
     * override this with an empty body.
     */
    public void setWatermark() {
        layWatermark(this);
    }

    /**
     * Lays a full-size WtmView over the page's content when the strategy turns the watermark on, and
     * takes the one laid before away.
     */
    public static void layWatermark(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Walks backwards so that removing a view doesn't skip the next one. Every WtmView goes,
        // so repeated calls never stack.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof WtmView) {
                content.removeViewAt(i);
            }
        }
        StrategyConfig config = ConfigManager.getInstance().getStrategyConfig();
        // With the watermark off or no text list, the old watermark is still removed and nothing
        // is added.
        if (config == null || config.waterMark == null || !config.waterMark.enable
                || config.waterMark.watermarkList == null) {
            return;
        }
        StrategyConfig.WaterMark waterMark = config.waterMark;
        WtmView wtmView = new WtmView(page);
        wtmView.setTextList(waterMark.watermarkList);
        // A colour of 0 keeps the view's own colour.
        if (waterMark.color != 0) {
            // The cast keeps the low 32 bits. For example, 0xFF0000 has a zero top byte, so it
            // becomes 0x4CFF0000, about 30% opaque (76/255).
            int color = (int) waterMark.color;
            // A colour given without alpha (#RRGGBB) keeps the view's default translucency.
            wtmView.setColor((color >>> 24) == 0 ? color | 0x4C000000 : color);
        }
        // A size of 0 or less keeps the view's default.
        if (waterMark.size > 0) {
            wtmView.setSize(waterMark.size);
        }
        // Not clickable, so touches pass through to the page below.
        content.addView(wtmView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * "isScreenShotDisabled" on: the window is secure (no screenshots, blank in recents).
     */
    private static void applyScreenShotConfig(Activity page, StrategyConfig config) {
        // A null config, no screenShot entry, or status false clears the flag, so an update can
        // turn the policy back off.
        if (config != null && config.screenShot != null && config.screenShot.status) {
            page.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            page.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the finish, watermark and screenshot subscriptions, so a destroyed page gets no
        // more bus events.
        mDisposable.clear();
    }
}
