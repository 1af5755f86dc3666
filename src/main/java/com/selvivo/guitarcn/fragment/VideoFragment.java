/*
 * Lets the user watch rewarded ads that push five stored expiry timestamps forward, and shows each
 * timestamp's status in three collapsible sections. initData reads the day counts and timestamps,
 * fills the status and date views, and labels the five buttons. It also wires each button to
 * showRewardAdByType with a type from 1 to 5. That method checks a per-day watch cap and the
 * global ad switch, then shows, waits on or creates the matching RewardAdManager. Each manager's
 * reward callback extends its timestamp with addDaysToTime, saves it, refreshes its two views and
 * calls recordWatchDate.
 */
package com.selvivo.guitarcn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.guitarcn.R;
import app.ads.RewardAdManager;
import app.base.BaseFragment;
import app.fragment.listeners.VideoLayoutClickListener;
import app.fragment.listeners.VideoPlayClickListener;
import app.fragment.listeners.VideoToggleClickListener;
import app.tuner.AnimationHelper;
import app.tuner.DateFormats;
import app.tuner.PrefsHelper;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * The fields are public, and the static helpers showRewardAdByType and toggleExpandFor reach them
 * through the fragment passed in rather than through this.
 */
public class VideoFragment extends BaseFragment {

    /**
     * One manager per reward type 1 to 5. Each stays null until its load method runs while the
     * global ad switch is on, and only the two gt managers are created in initData.
     */
    public RewardAdManager gtDoneAd;
    public RewardAdManager gtBannerAd;
    public RewardAdManager ukDoneAd;
    public RewardAdManager ukBannerAd;
    public RewardAdManager restartAd;
    /**
     * Days added per reward: doneRemoveDays serves both done rewards, bannerRemoveDays both banner
     * rewards and restartRemoveDays the restart reward. All three are read in initData, and the
     * reward callbacks use whatever value was read there.
     */
    public int doneRemoveDays;
    public int bannerRemoveDays;
    public int restartRemoveDays;

    public AnimationHelper expandAnimator;
    /**
     * Passed to expandAnimator.expand when a section opens: 500 ms duration and no start delay.
     */
    public long animDuration = 500;
    public long animStartDelay = 0;
    public boolean autoExpandEnabled = true;
    public boolean autoCollapseEnabled = true;

    /**
     * Written in initData from the stored timestamps and again by each reward callback, so the
     * screen updates right after a reward without being rebuilt.
     */
    public TextView gtDoneStatus;
    public TextView gtBannerStatus;
    public TextView ukDoneStatus;
    public TextView ukBannerStatus;
    public TextView restartStatus;

    /**
     * Keep their layout text while their timestamp is 0; otherwise they show the expiry time.
     */
    public TextView gtDoneDate;
    public TextView gtBannerDate;
    public TextView ukDoneDate;
    public TextView ukBannerDate;
    public TextView restartDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Keeps the view built by BaseFragment in rootView, the field every findViewById in this
        // class searches.
        rootView = super.onCreateView(inflater, group, bundle);
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;   // 对应你的布局文件
    }

    @Override
    public void initViews() {
        // 这里也可以不做，在 initData 里做绑定
    }

    @Override
    public void initData() {
        // Reads the position argument, or 0 when the fragment was created without an arguments
        // bundle.
        int shopItemId = (getArguments() != null)
                ? getArguments().getInt("position")
                : 0;

        // 初始化动画助手
        expandAnimator = new AnimationHelper();

        // 标题
        View in_head = rootView.findViewById(R.id.ind_head);
        TextView tv_head_title = in_head.findViewById(R.id.tv_head_title);
        ImageView iv_head_back = in_head.findViewById(R.id.img_head_back);
        // The header's back arrow is hidden on this screen, leaving only the title.
        iv_head_back.setVisibility(View.GONE);
        tv_head_title.setText(getStringRes(R.string.title_video));

        // The banner days are read straight from the "SELVIVO_GTCN" prefs file, with 15 as the
        // default. Both banner buttons and both banner rewards use this value.
        bannerRemoveDays = getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("banner_remove_days", 15);

        // The done and restart day counts come through PrefsHelper, unlike the banner count read
        // straight from the prefs file above.
        doneRemoveDays = PrefsHelper.getDoneRemoveDays(getContext());
        restartRemoveDays = PrefsHelper.getRestartRemoveDays(getContext());

        // 绑定 UI 控件
        gtDoneStatus = rootView.findViewById(R.id.tv_vd_gt_done_status);
        gtDoneDate = rootView.findViewById(R.id.tv_vd_gt_done_date);
        gtBannerStatus = rootView.findViewById(R.id.tv_vd_gt_banner_status);
        gtBannerDate = rootView.findViewById(R.id.tv_vd_gt_banner_date);
        ukDoneStatus = rootView.findViewById(R.id.tv_vd_uk_done_status);
        ukDoneDate = rootView.findViewById(R.id.tv_vd_uk_done_date);
        ukBannerStatus = rootView.findViewById(R.id.tv_vd_uk_banner_status);
        ukBannerDate = rootView.findViewById(R.id.tv_vd_uk_banner_date);
        restartStatus = rootView.findViewById(R.id.tv_vd_app_restart_status);
        restartDate = rootView.findViewById(R.id.tv_vd_app_restart_date);

        // A stored 0 means no reward has been earned for this item: the status reads show and the
        // date view keeps its layout text. Any other value is an expiry time in milliseconds,
        // shown as hide plus that time. The four blocks below follow the same rule.
        long gtDoneRemoveDate = PrefsHelper.getGtDoneRemoveDate(getContext());
        if (gtDoneRemoveDate==0) {
            gtDoneStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_show));
        } else {
            gtDoneStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
            gtDoneDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(gtDoneRemoveDate));
        }

        long gtBannerRemoveDate = PrefsHelper.getGtBannerRemoveDate(getContext());
        if (gtBannerRemoveDate==0) {
            gtBannerStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_show));
        } else {
            gtBannerStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
            gtBannerDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(gtBannerRemoveDate));
        }

        long ukDoneRemoveDate = PrefsHelper.getUkDoneRemoveDate(getContext());
        if (ukDoneRemoveDate==0) {
            ukDoneStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_show));
        } else {
            ukDoneStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
            ukDoneDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(ukDoneRemoveDate));
        }

        long ukBannerRemoveDate = PrefsHelper.getUkBannerRemoveDate(getContext());
        if (ukBannerRemoveDate==0) {
            ukBannerStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_show));
        } else {
            ukBannerStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
            ukBannerDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(ukBannerRemoveDate));
        }

        long restartRemoveDate = PrefsHelper.getAppRestartRemoveDate(getContext());
        if (restartRemoveDate==0) {
            restartStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_show));
        } else {
            restartStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
            restartDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(restartRemoveDate));
        }

        //显示和播放按钮
        TextView cash_gt_done=rootView.findViewById(R.id.tv_vd_gt_done_btn);
        // Each label inserts its day count, turned into a string, into the video_watch_to_remove
        // pattern. Both done buttons show doneRemoveDays, and each click passes the fixed type
        // that showRewardAdByType maps to a manager.
        cash_gt_done.setText(String.format(getStringRes(R.string.video_watch_to_remove), ""+doneRemoveDays));
        cash_gt_done.setOnClickListener(v->showRewardAdByType(this, 1));
        TextView cash_gt_banner=rootView.findViewById(R.id.tv_vd_gt_banner_btn);
        cash_gt_banner.setText(String.format(getStringRes(R.string.video_watch_to_remove), ""+bannerRemoveDays));
        cash_gt_banner.setOnClickListener(v->showRewardAdByType(this, 2));
        TextView cash_uk_done=rootView.findViewById(R.id.tv_vd_uk_done_btn);
        cash_uk_done.setText(String.format(getStringRes(R.string.video_watch_to_remove), ""+doneRemoveDays));
        cash_uk_done.setOnClickListener(v->showRewardAdByType(this, 3));
        TextView cash_uk_banner=rootView.findViewById(R.id.tv_vd_uk_banner_btn);
        cash_uk_banner.setText(String.format(getStringRes(R.string.video_watch_to_remove), ""+bannerRemoveDays));
        cash_uk_banner.setOnClickListener(v->showRewardAdByType(this, 4));

        TextView cash_restart=rootView.findViewById(R.id.tv_vd_app_restart_btn);
        // The restart button shows restartRemoveDays and passes type 5.
        cash_restart.setText(String.format(getStringRes(R.string.video_watch_to_remove), ""+restartRemoveDays));
        cash_restart.setOnClickListener(v->showRewardAdByType(this, 5));

        // Only the gt managers are created up front. The uk done, uk banner and restart managers
        // are created on their first tap, inside showRewardAdByType.
        loadGtDoneAd();
        loadGtBannerAd();

        LinearLayout llvrrb= rootView.findViewById(R.id.line_video_gt);
        ImageView imgvrrb=rootView.findViewById(R.id.img_gt_expand);
        LinearLayout llrrb=rootView.findViewById(R.id.line_video_gt_content);
        // The gt icon starts at 180 degrees, the angle toggleExpand gives an open section, and its
        // content's visibility is left as the layout sets it.
        imgvrrb.setRotation(180);
        llvrrb.setOnClickListener(new VideoLayoutClickListener(this, llrrb, imgvrrb));

        LinearLayout llaot= rootView.findViewById(R.id.line_video_uk);
        ImageView imgaot=rootView.findViewById(R.id.img_uk_expand);
        LinearLayout llaot2=rootView.findViewById(R.id.line_video_uk_content);
        // The uk and app contents start hidden with their icons unrotated, which matches
        // toggleExpand's closed state; each section gets its own listener class.
        llaot2.setVisibility(View.GONE);
        llaot.setOnClickListener(new VideoPlayClickListener(this, llaot2, imgaot));

        LinearLayout lvap= rootView.findViewById(R.id.line_video_app);
        ImageView imgap=rootView.findViewById(R.id.img_app_expand);
        LinearLayout llap=rootView.findViewById(R.id.line_video_app_content);
        llap.setVisibility(View.GONE);
        lvap.setOnClickListener(new VideoToggleClickListener(this, llap, imgap));

    }

    /**
     * Maps type 1 to 5 to the gt done, gt banner, uk done, uk banner and restart managers. Any
     * other value passes both checks and then does nothing. The daily limit is checked before the
     * global ad switch: a count of 30 still allows a watch, and 31 or more stored for today stops
     * with the limit toast.
     */
    public static void showRewardAdByType(VideoFragment fragment, int type) {
        String text=null;
        long watchCount = PrefsHelper.getWatchVideoCount(fragment.getContext());
        // The count only blocks when the stored watch date equals today's date as formatted by
        // DateFormats.dateFormat. A high count left from an earlier day therefore never stops a
        // watch.
        if (watchCount>30 && DateFormats.dateFormat.format(Calendar.getInstance().getTime()).equals(fragment.getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getString("date_watch_video", ""))) {
            text=fragment.getStringRes(R.string.alert_watch_video_limit);
            fragment.showToast(text);
            return;
        }
        // With the switch off, every load method creates nothing. Without this check, the null
        // branches below would only toast and call a load method that leaves the field null.
        if (!PrefsHelper.isAllAdOpen(fragment.getContext())) {
            text=fragment.getStringRes(R.string.no_activity_at_this_time);
            fragment.showToast(text);
            return;
        }

        // Every case has the same three outcomes. With no manager yet, the user gets the
        // no-activity toast and a manager is created, so a later tap can find it. A manager that
        // is still loading gives the loading toast, and otherwise its ad is shown. The reward
        // itself arrives later through the callback set in the load method.
        switch (type) {
            case 1:
                if (fragment.gtDoneAd==null) {
                    text=fragment.getStringRes(R.string.no_activity_at_this_time);
                    fragment.showToast(text);
                    fragment.loadGtDoneAd();
                } else {
                    if (fragment.gtDoneAd.loading) {
                        fragment.showToast(fragment.getStringRes(R.string.video_is_loading));
                    } else {
                        fragment.gtDoneAd.showAd();
                    }
                }
                break;
            case 2:
                if (fragment.gtBannerAd==null) {
                    text=fragment.getStringRes(R.string.no_activity_at_this_time);
                    fragment.showToast(text);
                    fragment.loadGtBannerAd();
                } else {
                    if (fragment.gtBannerAd.loading) {
                        fragment.showToast(fragment.getStringRes(R.string.video_is_loading));
                    } else {
                        fragment.gtBannerAd.showAd();
                    }
                }
                break;
            case 3:
                if (fragment.ukDoneAd==null) {
                    text=fragment.getStringRes(R.string.no_activity_at_this_time);
                    fragment.showToast(text);
                    fragment.loadUkDoneAd();
                } else {
                    if (fragment.ukDoneAd.loading) {
                        fragment.showToast(fragment.getStringRes(R.string.video_is_loading));
                    } else {
                        fragment.ukDoneAd.showAd();
                    }
                }
                break;
            case 4:
                if (fragment.ukBannerAd==null) {
                    text=fragment.getStringRes(R.string.no_activity_at_this_time);
                    fragment.showToast(text);
                    fragment.loadUkBannerAd();
                } else {
                    if (fragment.ukBannerAd.loading) {
                        fragment.showToast(fragment.getStringRes(R.string.video_is_loading));
                    } else {
                        fragment.ukBannerAd.showAd();
                    }
                }
                break;
            case 5:
                if (fragment.restartAd==null) {
                    text=fragment.getStringRes(R.string.no_activity_at_this_time);
                    fragment.showToast(text);
                    fragment.loadRestartAd();
                } else {
                    if (fragment.restartAd.loading) {
                        fragment.showToast(fragment.getStringRes(R.string.video_is_loading));
                    } else {
                        fragment.restartAd.showAd();
                    }
                }
                break;
        }

    }

    /**
     * Uses the content's current visibility as its open or closed state. VISIBLE closes it by
     * rotating the icon back to 0 and hiding it at once, with no animation. GONE or INVISIBLE
     * opens it by rotating the icon to 180 and handing the layout to expandAnimator.expand with
     * animDuration and animStartDelay.
     */
    public final void toggleExpand(LinearLayout targetLayout, ImageView expandIcon) {
        final int visibility = targetLayout.getVisibility();
        ViewPropertyAnimator animator = expandIcon.animate();

        if (visibility == View.VISIBLE) {
            // 折叠操作
            animator.rotation(0f);
            targetLayout.setVisibility(View.GONE);
        } else {
            // 展开操作
            animator.rotation(180f);
            expandAnimator.expand(targetLayout, animDuration, animStartDelay);
        }
    }

    /**
     * Static entry point that runs toggleExpand on the given fragment.
     */
    public static void toggleExpandFor(VideoFragment fragment,LinearLayout targetLayout, ImageView expandIcon) {
        fragment.toggleExpand(targetLayout, expandIcon);
    }

    /**
     * Adds whole days as milliseconds. The cast to long comes before the multiplications, so 25
     * days gives 2,160,000,000 ms; in int arithmetic that would exceed 2,147,483,647 and overflow.
     * A negative daysToAdd moves the time back.
     */
    public final long addDaysToTime(long currentTimeMillis, int daysToAdd) {
        long daysInMillis = (long) daysToAdd * 24 * 60 * 60 * 1000; // 计算指定天数对应的毫秒数
        return currentTimeMillis + daysInMillis;
    }

    /**
     * Creates a new manager only while the global ad switch is on, replacing any earlier one; with
     * the switch off, restartAd keeps its previous value.
     */
    public final void loadRestartAd() {
        if (PrefsHelper.isAllAdOpen(getContext())) {
            restartAd = new RewardAdManager(getActivity(), "YOUR_REWARDED_AD_UNIT_ID_RESTART");
            restartAd.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(RewardItem item) {
                    // A stored 0 starts the period from now. A nonzero date is extended from that
                    // value whether it lies ahead or behind, so rewards stack: an expiry 3 days
                    // ahead plus a 7-day reward gives one 10 days ahead.
                    long appRestartRemoveDate = PrefsHelper.getAppRestartRemoveDate(getContext());
                    if (appRestartRemoveDate==0) {
                        appRestartRemoveDate = System.currentTimeMillis();
                    }
                    appRestartRemoveDate = addDaysToTime(appRestartRemoveDate, restartRemoveDays);
                    PrefsHelper.setAppRestartRemoveDate(getContext(), appRestartRemoveDate);
                    restartStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
                    restartDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(appRestartRemoveDate));
                    // The watch is counted only once the reward is earned, not when the ad is
                    // shown.
                    recordWatchDate();
                }
            };
        }
    }

    /**
     * Same pattern as loadRestartAd, but it extends the gt banner expiry by bannerRemoveDays.
     */
    public final void loadGtBannerAd() {
        if (PrefsHelper.isAllAdOpen(getContext())) {
            gtBannerAd = new RewardAdManager(getActivity(), "YOUR_REWARDED_AD_UNIT_ID_GT_BANNER"); // 替换为你的 AdMob 奖励广告单元 ID
            gtBannerAd.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(RewardItem item) {
                    long removeDate = PrefsHelper.getGtBannerRemoveDate(getContext());
                    if (removeDate==0) {
                        removeDate = System.currentTimeMillis();
                    }
                    removeDate = addDaysToTime(removeDate, bannerRemoveDays);
                    // The banner expiry is written straight to the prefs file under its own key
                    // with commit, which writes synchronously. The done and restart dates go
                    // through PrefsHelper setters instead.
                    getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE)
                            .edit().putLong("gt_banner_remove_date", removeDate).commit();
                    gtBannerStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
                    gtBannerDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(removeDate));
                    recordWatchDate();
                }
            };
        }
    }

    /**
     * Same pattern as loadRestartAd, but it extends the gt done expiry by doneRemoveDays through
     * PrefsHelper.
     */
    public final void loadGtDoneAd() {
        if (PrefsHelper.isAllAdOpen(getContext())) {
            gtDoneAd = new RewardAdManager(getActivity(), "YOUR_REWARDED_AD_UNIT_ID_GT_DONE"); // 替换为你的 AdMob 奖励广告单元 ID
            gtDoneAd.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(RewardItem item) {
                    long removeDate = PrefsHelper.getGtDoneRemoveDate(getContext());
                    if (removeDate==0) {
                        removeDate = System.currentTimeMillis();
                    }
                    removeDate = addDaysToTime(removeDate, doneRemoveDays);
                    PrefsHelper.setGtDoneRemoveDate(getContext(), removeDate);
                    gtDoneStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
                    gtDoneDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(removeDate));
                    recordWatchDate();
                }
            };
        }
    }

    /**
     * Same pattern as loadGtBannerAd, but it writes the uk banner key and updates the uk banner
     * views.
     */
    public final void loadUkBannerAd() {
        if (PrefsHelper.isAllAdOpen(getContext())) {
            ukBannerAd = new RewardAdManager(getActivity(), "YOUR_REWARDED_AD_UNIT_ID_UK_BANNER"); // 替换为你的 AdMob 奖励广告单元 ID
            ukBannerAd.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(RewardItem item) {
                    long removeDate = PrefsHelper.getUkBannerRemoveDate(getContext());
                    if (removeDate==0) {
                        removeDate = System.currentTimeMillis();
                    }
                    removeDate = addDaysToTime(removeDate, bannerRemoveDays);
                    getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE)
                            .edit().putLong("uk_banner_remove_date", removeDate).commit();
                    ukBannerStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
                    ukBannerDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(removeDate));
                    recordWatchDate();
                }
            };
        }
    }

    /**
     * Same pattern as loadGtDoneAd, but it stores the uk done expiry and updates the uk done
     * views.
     */
    public final void loadUkDoneAd() {
        if (PrefsHelper.isAllAdOpen(getContext())) {
            ukDoneAd = new RewardAdManager(getActivity(), "YOUR_REWARDED_AD_UNIT_ID_UK_DONE"); // 替换为你的 AdMob 奖励广告单元 ID
            ukDoneAd.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(RewardItem item) {
                    long removeDate = PrefsHelper.getUkDoneRemoveDate(getContext());
                    if (removeDate==0) {
                        removeDate = System.currentTimeMillis();
                    }
                    removeDate = addDaysToTime(removeDate, doneRemoveDays);
                    PrefsHelper.setUkDoneRemoveDate(getContext(), removeDate);
                    ukDoneStatus.setText(getStringRes(R.string.video_status) + " " + getStringRes(R.string.video_status_hide));
                    ukDoneDate.setText(getStringRes(R.string.video_expired_time) + " " + DateFormats.formatDateTime(removeDate));
                    recordWatchDate();
                }
            };
        }
    }

    /**
     * Keeps the per-day watch count that showRewardAdByType checks. The first reward on a new date
     * stores that date and sets the count to 0. Each later reward on the same date reads
     * count_watch_video from the prefs file and stores that value plus one through PrefsHelper.
     */
    public final void recordWatchDate() {
        Calendar calendar = Calendar.getInstance();
        String currentDate = DateFormats.dateFormat.format(calendar.getTime());
        String date_watch_video = getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getString("date_watch_video", "");
        // Any date other than today's, including one from an earlier day, takes the reset branch.
        if (!currentDate.equals(date_watch_video)) {
            getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).edit()
                    .putString("date_watch_video", currentDate).commit();
            //New day, reset count
            PrefsHelper.setWatchVideoCount(getContext(), 0);
        } else {
            int watchCount = getContext().getSharedPreferences("SELVIVO_GTCN", Context.MODE_PRIVATE).getInt("count_watch_video", 0);
            PrefsHelper.setWatchVideoCount(getContext(), watchCount+1);
        }
        // An analytics event is sent for every earned reward, whichever branch ran.
        MobclickAgent.onEvent(getContext(), "earn_video_reward_count");
    }
}
