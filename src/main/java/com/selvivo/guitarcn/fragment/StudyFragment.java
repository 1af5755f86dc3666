/*
 * Builds a vertical list of collapsible study sections from four parallel resource arrays: titles,
 * contents, link keys and show flags. For each title, initData inflates an item, fills in its
 * text, opens it if its flag is 1, and stores the item's expandable views on its header row as
 * view tags. A click on a row reads those tags back and either collapses the content at once or
 * expands it through the shared AnimationHelper, using the fragment's duration and delay. Each
 * item's link key chooses which asset bitmap, if any, fills its content image. initData finds
 * every view through rootView, so it needs rootView set first.
 */
package com.selvivo.guitarcn.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.tuner.AnimationHelper;
import app.util.AppHelper;

import com.selvivo.guitarcn.R;

public class StudyFragment extends BaseFragment {

    /**
     * The four arrays are indexed together, and the loop runs to studyTitles.length, so the other
     * three must have at least as many entries or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] studyTitles;
    public String[] studyContents;
    public String[] studyLinks;
    /**
     * A value of 1 starts that item expanded, and any other value starts it collapsed.
     */
    public int[]    studyShowFlags;


    /**
     * Created once in initData and shared by every item's click listener.
     */
    public AnimationHelper expandAnimator;
    /**
     * Both values are passed to every expand call, while collapsing ignores them and happens
     * immediately.
     */
    public long animDuration = 500L;
    public long animDelay = 0L;

    @Override
    public int getLayoutId() { return R.layout.fragment_study; }


    @Override
    public void initViews() {}

    @Override
    public void initData() {
        if (getArguments() != null) {
            // The position value is read but discarded, so the arguments never change the list.
            getArguments().getInt("position");
        }

        expandAnimator = new AnimationHelper();

        View headV = rootView.findViewById(R.id.ind_head);
        TextView tv_back = (TextView) headV.findViewById(R.id.tv_head_title);//标题
        ImageView szq_index_head_img_back = (ImageView) headV.findViewById(R.id.img_head_back); // 返回按钮
        szq_index_head_img_back.setVisibility(View.GONE);
        tv_back.setText(getStringRes(R.string.title_study));

        LinearLayout line_study_list = (LinearLayout) rootView.findViewById(R.id.line_study_list);

        studyTitles   = getStringArrayRes(R.array.arr_study_title);
        studyContents = getStringArrayRes(R.array.arr_study_content);
        studyLinks    = getStringArrayRes(R.array.arr_study_link);
        studyShowFlags= getIntArrayRes(R.array.arr_study_show);

        // Clearing first keeps the items from being added twice if initData runs again on the same
        // root view.
        line_study_list.removeAllViews();
        for(int i = 0; i < studyTitles.length; i++) {
            // Inflated with a null parent, so the item root's layout_ attributes from XML are not
            // applied.
            View expItem = getLayoutInflater().inflate(R.layout.fragment_study_item, null);
            TextView tv_study_title = (TextView) expItem.findViewById(R.id.tv_study_title);
            TextView tv_study_content = (TextView) expItem.findViewById(R.id.tv_study_content);
            LinearLayout line_study_item = (LinearLayout) expItem.findViewById(R.id.line_study_item);
            LinearLayout line_study_content = (LinearLayout) expItem.findViewById(R.id.line_study_content);
            ImageView img_study_expand = (ImageView) expItem.findViewById(R.id.img_study_expand);
            View did_study = expItem.findViewById(R.id.did_study);
            View did_study_t = expItem.findViewById(R.id.did_study_t);
            tv_study_title.setText(studyTitles[i]);
            tv_study_content.setText(studyContents[i]);
            // A flag of 1 turns the arrow 90 × 2 = 180 degrees and shows the content, while the
            // two did_study views keep their layout defaults either way.
            if(1 == studyShowFlags[i]) {
                img_study_expand.setRotation(90f * 2);
                line_study_content.setVisibility(View.VISIBLE);
            } else {
                line_study_content.setVisibility(View.GONE);
            }
            // The tags carry this item's own views to the listener, so a click only changes the
            // arrow, dividers and content of the row that was tapped.
            line_study_item.setTag(R.id.tag_f,img_study_expand);
            line_study_item.setTag(R.id.tag_ff,tv_study_content);
            line_study_item.setTag(R.id.tag_fff,did_study);
            line_study_item.setTag(R.id.tag_ffff,did_study_t);
            line_study_item.setTag(R.id.tag_fffff,line_study_content);
            line_study_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView ivw = (ImageView) v.getTag(R.id.tag_f);
                    TextView textView = (TextView) v.getTag(R.id.tag_ff);
                    View did_study= (View) v.getTag(R.id.tag_fff);
                    View did_study_t= (View) v.getTag(R.id.tag_ffff);
                    LinearLayout line_study_content = (LinearLayout) v.getTag(R.id.tag_fffff);
                    // If the content is visible, the arrow returns to 0, the content is hidden,
                    // did_study is shown and did_study_t is hidden. Otherwise the two dividers
                    // swap, the arrow animates to 180 and the content is expanded with animation.
                    if(line_study_content.getVisibility() == View.VISIBLE) {
                        ivw.animate().rotation(0);
                        line_study_content.setVisibility(View.GONE);
                        did_study.setVisibility(View.VISIBLE);
                        did_study_t.setVisibility(View.GONE);

                    } else {
                        did_study.setVisibility(View.GONE);
                        did_study_t.setVisibility(View.VISIBLE);
                        ivw.animate().rotation(90f * 2);
                        expandAnimator.expand(line_study_content, animDuration, animDelay);
                    }
                }
            });
            // A key that matches none of inflate_11 to inflate_16 leaves the image view empty, but
            // it is still added to the content.
            String keyName= studyLinks[i];

            line_study_content.removeAllViews();
            LayoutInflater inflaterg = getLayoutInflater();
            View viewg = inflaterg.inflate(R.layout.study_img, null);
            ImageView img_study_content = (ImageView) viewg.findViewById(R.id.img_study_content);


            // Each branch loads one asset file, and a null bitmap leaves the image unset instead
            // of throwing.
            if(keyName.equals("inflate_11")) {
                Bitmap chord = AppHelper.loadAssetBitmap(getContext(),   "gt_chord_c.dat");
                if(chord != null)
                    img_study_content.setImageBitmap(chord);
            }  else if(keyName.equals("inflate_12")) {
                Bitmap chord = AppHelper.loadAssetBitmap(getContext(),   "gt_chord_d.dat");
                if(chord != null)
                    img_study_content.setImageBitmap(chord);
            }  else if(keyName.equals("inflate_13")) {
                Bitmap chord = AppHelper.loadAssetBitmap(getContext(),   "gt_chord_e.dat");
                if(chord != null)
                    img_study_content.setImageBitmap(chord);
            } else if(keyName.equals("inflate_14")) {
                Bitmap chord = AppHelper.loadAssetBitmap(getContext(),   "gt_chord_f.dat");
                if(chord != null)
                    img_study_content.setImageBitmap(chord);
            } else if(keyName.equals("inflate_15")) {
                Bitmap chord = AppHelper.loadAssetBitmap(getContext(),   "gt_chord_g.dat");
                if(chord != null)
                    img_study_content.setImageBitmap(chord);
            } else if(keyName.equals("inflate_16")) {
                Bitmap chord = AppHelper.loadAssetBitmap(getContext(),   "uk_chord.dat");
                if(chord != null)
                    img_study_content.setImageBitmap(chord);
            }
            // The content is added before the item joins the list, and items are appended in array
            // order.
            line_study_content.addView(viewg);
            line_study_list.addView(expItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned here because initData looks up every view through it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
