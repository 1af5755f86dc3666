/*
 * Builds the contact and settings screen. It hides the header's back button, sets the title and
 * fills in the app version. Only when the device language is Chinese does it wire the tap handlers
 * inside a panel that stays hidden. It then inflates one row for each entry of four parallel
 * resource arrays. Each row's show type picks what a tap does: expand or collapse, open the
 * market, show a rewarded ad, share, or send email. A rewarded ad is held in a static field, and
 * its reward pushes a stored restart date forward by a configured number of days. Helpers request
 * storage permission and save an ImageView as a PNG in the Download folder.
 */
package com.selvivo.guitarcn.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ads.RewardAdManager;
import app.base.BaseFragment;
import app.fragment.listeners.ContactImageClickListener;
import app.fragment.listeners.ContactToggleListener;
import app.tuner.AnimationHelper;
import app.tuner.AppUtils;
import app.tuner.PrefsHelper;

import com.selvivo.guitarcn.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactFragment extends BaseFragment {

    /**
     * Parallel arrays indexed by row. The row loop runs over titles.length, so the other three
     * must be at least that long.
     */
    public String[] titles, contents, links;
    public int[] showTypes;
    /**
     * Passed to expandAnimator each time a row opens.
     */
    public long animDuration = 500, animDelay = 0;
    public AnimationHelper expandAnimator;
    /**
     * language is set in initData from the default locale. Any casing of "zh" is stored as "zh".
     */
    public String permissionLog, language = "US";
    /**
     * True only while a permission request is pending. It is cleared when the result arrives or
     * when nothing needs requesting.
     */
    public boolean requestingPermission = false;
    /**
     * Static, so every instance shares it. Each loadRewardAd call replaces it, and it stays null
     * until a load runs with ads enabled.
     */
    public static RewardAdManager rewardAdManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            int position = getArguments().getInt("position");
        }
        expandAnimator = new AnimationHelper();
        // back button
        View view = rootView.findViewById(R.id.ind_head);
        TextView headTitle = (TextView) view.findViewById(R.id.tv_head_title);
        ImageView img_head_back = (ImageView) view.findViewById(R.id.img_head_back);
        img_head_back.setVisibility(View.GONE);
        // title
        headTitle.setText(getStringRes(R.string.title_contact));
        // Stays "zh" if reading the locale throws.
        String lang = "zh";
        try {
            lang = Locale.getDefault().getLanguage();
            // Only these three casings become "zh". Any other language code, such as "en", makes
            // isChina false.
            if (lang.equals("ZH") || lang.equals("Zh") || lang.equals("zh")) {
                lang = "zh";
            }
        } catch (Exception e) {
        }
        this.language = lang;

        LinearLayout line_dashang = (LinearLayout) rootView.findViewById(R.id.line_dashang);
        // 大陆
        boolean isChina = language.equals("zh");
        // The outer panel is hidden for every language. The Chinese branch only attaches listeners
        // to the views inside it.
        line_dashang.setVisibility(View.GONE);
        if (isChina) {
            LinearLayout line_dashang_content = (LinearLayout) rootView.findViewById(R.id.line_dashang_content);
            LinearLayout line_study_item = (LinearLayout) rootView.findViewById(R.id.line_study_item);
            ImageView img_study_expand = (ImageView) rootView.findViewById(R.id.img_study_expand);
            ImageView img_dashang = (ImageView) rootView.findViewById(R.id.img_dashang);

            View did_zfb = rootView.findViewById(R.id.did_study);
            View did_zfb_t = rootView.findViewById(R.id.did_study_t);

            // The tags carry the arrow, the content panel and the two divider views, so
            // ContactToggleListener can reach them from the clicked view.
            line_study_item.setTag(R.id.tag_f, img_study_expand);
            line_study_item.setTag(R.id.tag_ff, line_dashang_content);
            line_study_item.setTag(R.id.tag_fff, did_zfb);
            line_study_item.setTag(R.id.tag_ffff, did_zfb_t);
            line_study_item.setOnClickListener(new ContactToggleListener(this));

            line_dashang_content.setOnClickListener(new ContactImageClickListener(this, img_dashang));
        }
        // 版本号
        TextView tv_contact_version = (TextView) rootView.findViewById(R.id.tv_contact_version);
        Context context = getActivity();
        String versionName;
        try {
            // Falls back to an empty label when the package lookup fails.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        tv_contact_version.setText(versionName);
        // 关于我
        LinearLayout line_study_list = (LinearLayout) rootView.findViewById(R.id.line_study_list);
        titles = getStringArrayRes(R.array.arr_contact_title);
        contents = getStringArrayRes(R.array.arr_contact_content);
        showTypes = getIntArrayRes(R.array.arr_contact_show);
        links = getStringArrayRes(R.array.arr_contact_link);
        // Clearing first keeps repeated initData calls from adding the rows twice.
        line_study_list.removeAllViews();

        for (int i = 0; i < titles.length; i++) {
            // Inflated with no parent. The row gets its layout params when it is added to
            // line_study_list at the end of the loop.
            View v = getLayoutInflater().inflate(R.layout.fragment_study_item, null);
            TextView tv_study_title = (TextView) v.findViewById(R.id.tv_study_title);
            TextView tv_study_content = (TextView) v.findViewById(R.id.tv_study_content);
            LinearLayout line_study_item = (LinearLayout) v.findViewById(R.id.line_study_item);
            LinearLayout line_study_content = (LinearLayout) v.findViewById(R.id.line_study_content);
            ImageView img_study_expand = (ImageView) v.findViewById(R.id.img_study_expand);
            ImageView img_study_go = (ImageView) v.findViewById(R.id.img_study_go);

            View did_study = v.findViewById(R.id.did_study);
            View did_study_t = v.findViewById(R.id.did_study_t);

            tv_study_title.setText(titles[i]);
            tv_study_content.setText(contents[i]);
            // Types 0 and 1 are expandable rows. The other handled types (9, 8, 6, 2, 3) show a go
            // arrow instead.
            if (showTypes[i] == 1 || showTypes[i] == 0) {
                // 可展开的子项
                img_study_go.setVisibility(View.GONE);
                img_study_expand.setVisibility(View.VISIBLE);

                // The listener reads these views back from the tapped view's tags rather than from
                // the loop variables.
                line_study_item.setTag(R.id.tag_f, img_study_expand);
                line_study_item.setTag(R.id.tag_ff, tv_study_content);
                line_study_item.setTag(R.id.tag_fff, did_study);
                line_study_item.setTag(R.id.tag_ffff, did_study_t);
                line_study_item.setTag(R.id.tag_fffff, line_study_content);
                line_study_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView zhankai1 = (ImageView) v.getTag(R.id.tag_f);
                        TextView tv_study_content1 = (TextView) v.getTag(R.id.tag_ff);
                        View did_study1 = (View) v.getTag(R.id.tag_fff);
                        View did_study_t1 = (View) v.getTag(R.id.tag_ffff);
                        LinearLayout line_study_content1 = (LinearLayout) v.getTag(R.id.tag_fffff);
                        // Collapsing hides the content at once and puts the arrow back to 0°.
                        // Expanding turns it to 180° and animates the content open. The two
                        // divider views swap visibility, so only one shows for each state.
                        if (line_study_content1.getVisibility() == View.VISIBLE) {
                            zhankai1.animate().rotation(0);
                            line_study_content1.setVisibility(View.GONE);
                            did_study1.setVisibility(View.VISIBLE);
                            did_study_t1.setVisibility(View.GONE);
                        } else {
                            did_study1.setVisibility(View.GONE);
                            did_study_t1.setVisibility(View.VISIBLE);
                            zhankai1.animate().rotation(180f);
                            expandAnimator.expand(line_study_content1, animDuration, animDelay);
                        }
                    }
                });
                // Type 0 starts collapsed. Type 1 starts expanded, with its arrow already turned
                // to 180° so the first tap collapses it.
                if (showTypes[i] == 0) {
                    line_study_content.setVisibility(View.GONE);
                } else if (showTypes[i] == 1) {
                    img_study_expand.setRotation(180f);
                    line_study_content.setVisibility(View.VISIBLE);
                }
                // A link of "inflate_1" replaces this row's content with the instrument picker.
                if (links[i].equals("inflate_1")) {
                    line_study_content.removeAllViews();
                    View view_more_set = getLayoutInflater().inflate(R.layout.more_set, null);
                    RadioGroup rdg_more_set = (RadioGroup) view_more_set.findViewById(R.id.rdg_more_set);

                    RadioButton rdb_guitar = (RadioButton) view_more_set.findViewById(R.id.rdb_guitar);
                    RadioButton rdb_ukulele = (RadioButton) view_more_set.findViewById(R.id.rdb_ukulele);
                    // A stored value of 2 checks ukulele, and any other value checks guitar. The
                    // check is set before the listener is attached, so this first selection does
                    // not write the preference.
                    if (PrefsHelper.getFragmentInit(getActivity()) == 2) {
                        rdb_ukulele.setChecked(true);
                    } else {
                        rdb_guitar.setChecked(true);
                    }
                    rdg_more_set.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Guitar stores 1 and ukulele stores 2, matching the read above.
                            switch (checkedId) {
                                case R.id.rdb_guitar:
                                    PrefsHelper.setFragmentInit(getActivity(), 1);
                                    break;
                                case R.id.rdb_ukulele:
                                    PrefsHelper.setFragmentInit(getActivity(), 2);
                                    break;
                            }
                        }
                    });
                    line_study_content.addView(view_more_set);
                }
            } else if (showTypes[i] == 9) {
                img_study_expand.setVisibility(View.GONE);
                img_study_go.setVisibility(View.VISIBLE);
                line_study_content.setVisibility(View.GONE);

                line_study_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(getActivity(), "click_comment_in_more");
                        AppUtils.openMarket(getActivity());
                    }
                });
            } else if (showTypes[i] == 8) {
                img_study_expand.setVisibility(View.GONE);
                img_study_go.setVisibility(View.VISIBLE);
                line_study_content.setVisibility(View.GONE);

                line_study_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With ads switched off, it shows a notice and loads nothing.
                        if (!PrefsHelper.isAllAdOpen(getActivity())) {
                            showNotice(ContactFragment.this, getStringRes(R.string.no_activity_at_this_time));
                            return;
                        }
                        // A manager that is still loading only shows a toast. A missing one starts
                        // a load, so a later tap can show the ad.
                        if (rewardAdManager != null) {
                            if (rewardAdManager.loading) {
                                showToast(getStringRes(R.string.video_is_loading));
                            } else {
                                rewardAdManager.showAd();
                            }
                        } else {
                            showToast(getStringRes(R.string.no_activity_at_this_time));
                            loadRewardAd();
                        }
                    }
                });
            } else if (showTypes[i] == 6) {
                img_study_expand.setVisibility(View.GONE);
                img_study_go.setVisibility(View.VISIBLE);
                line_study_content.setVisibility(View.GONE);

                line_study_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends a plain-text share with the subject and body from string
                        // resources, through a chooser.
                        MobclickAgent.onEvent(getActivity(), "click_share_in_more");
                        Context context = getActivity();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.more_share_title));
                        intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.more_share_content));
                        context.startActivity(Intent.createChooser(intent,
                                context.getResources().getString(R.string.more_share_title)));
                    }
                });
            } else if (showTypes[i] == 2 || showTypes[i] == 3) {
                img_study_expand.setVisibility(View.GONE);
                img_study_go.setVisibility(View.VISIBLE);
                line_study_content.setVisibility(View.GONE);

                // The type and row index are stored as strings and parsed back on tap. The index
                // selects the links entry that becomes the email recipient.
                line_study_item.setTag(R.id.tag_f, "" + showTypes[i]);
                line_study_item.setTag(R.id.tag_ff, "" + i);
                line_study_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int type = Integer.parseInt(view.getTag(R.id.tag_f).toString());
                        int tabpostion = Integer.parseInt(view.getTag(R.id.tag_ff).toString());
                        // Only type 2 acts on a tap. Type 3 rows show the go arrow but do nothing
                        // when tapped.
                        if (type == 2) {
                            Context context = getActivity();
                            String eMail = links[tabpostion];
                            String[] mailto = {eMail};
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setData(Uri.parse("mailto:"));
                            sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
                            sendIntent.setType("message/rfc822");
                            context.startActivity(Intent.createChooser(sendIntent,
                                    context.getResources().getString(R.string.email_choose)));
                        }
                    }
                });

            }
            line_study_list.addView(v);
        }
        // The ad load runs after every row is built. loadRewardAd itself returns early when ads
        // are switched off.
        loadRewardAd();
    }

    /**
     * Creates a new manager on each call and replaces the shared static one. Its callback applies
     * the reward.
     */
    public void loadRewardAd() {
        if (!PrefsHelper.isAllAdOpen(getActivity())) return;
        rewardAdManager = new RewardAdManager(getContext(), "ca-app-pub-0000000000000000/0000000000");
        rewardAdManager.callback = new RewardAdManager.RewardCallback() {
            @Override
            public void onRewardEarned(com.google.android.gms.ads.rewarded.RewardItem item) {
                // The reward counts from the stored date, or from now when none is stored (0).
                // With restart_days = 3 and nothing stored, the new date is now + 3 days. With a
                // stored date D, it becomes D + 3 days, so rewards stack.
                int restart_days = PrefsHelper.getRestartRemoveDays(getActivity());
                long millis = PrefsHelper.getAppRestartRemoveDate(getActivity());
                long current = (millis == 0) ? System.currentTimeMillis() : millis;
                long target = AppUtils.addDaysToMillis(current, restart_days);
                PrefsHelper.setAppRestartRemoveDate(getActivity(), target);
                // The day count is passed to the format string as text.
                showTip(ContactFragment.this, String.format(getStringRes(R.string.reward_get_restart), "" + restart_days));
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestStoragePermission() {
        // Below Android M, permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestingPermission = false;
            return;
        }
        boolean flag1 = true;
        List<String> mPermissionList = new ArrayList<>();
        // A write permission that is not granted is queued, and flag1 is cleared.
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            flag1 = false;
        } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            flag1 = false;
        }
        // flag1 stays true only when no request was queued, and that case is logged.
        if (flag1) {
            logStart("getPms", "WRITE");
            permissionLog += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
        }
        logStart("getPms_size", mPermissionList.size() + "," + mPermissionList.toString());
        // Request code 127 pairs with the code checked in onRequestPermissionsResult.
        // requestingPermission stays true until that callback runs.
        if (mPermissionList.size() > 0) {
            requestingPermission = true;
            requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 127);
        } else {
            requestingPermission = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Builds comma-separated lists of permission names and grant results for one log line.
        // grantResults is indexed by the length of permissions, since the platform passes them as
        // parallel arrays.
        String strPermissions = "";
        for (int i = 0; i < permissions.length; i++) {
            strPermissions = strPermissions + permissions[i] + ",";
        }
        String log = "";
        for (int i = 0; i < permissions.length; i++) {
            log = log + grantResults[i] + ",";
        }
        logStart("onPmsResult", strPermissions + "|" + log);
        // Cleared for every request code, not only 127.
        requestingPermission = false;
        if (requestCode == 127) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
    }

    /**
     * These static helpers forward to the instance. showTip and showNotice both just show a toast.
     */
    public static void checkStoragePermission(ContactFragment moreFragment) {
        moreFragment.requestStoragePermission();
    }

    public static void showTip(ContactFragment moreFragment, final String s) {
        moreFragment.showToast(s);
    }

    public static void showNotice(ContactFragment moreFragment, final String s) {
        moreFragment.showToast(s);
    }

    /* 保存为PNG */
    public final void saveViewAsPng(ImageView view) {
        // 获得要保存的Bitmap
        view.buildDrawingCache();
        // Takes the view's drawing cache as the bitmap. PNG is lossless, so the quality value 100
        // has no effect on the output.
        Bitmap bitmap = view.getDrawingCache();
        // 把一个位图压缩到这个流中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // 字节数组输出流转换成字节数组
        byte[] b = baos.toByteArray();
        // 保存图片到本地
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
        // mkdir creates only the last folder, Download, under the external storage root.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named by the current time in milliseconds, so each save gets a new name
        // unless two saves fall in the same millisecond.
        File file = new File(appDir, new Date().getTime() + ".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            fos.write(b, 0, b.length);
            fos.flush();
            fos.close();
            // 发送广播刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // A media-scanner broadcast makes the new file show up in the gallery.
            intent.setData(Uri.fromFile(file));
            getActivity().sendBroadcast(intent);
            showToast(getStringRes(R.string.toast_save_pic));
        } catch (final Exception e) {
            // Any failure while opening or writing the file shows the failure toast.
            showToast(getStringRes(R.string.toast_save_pic_fail));
            e.printStackTrace();
        }
    }

}
