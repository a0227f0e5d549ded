/*
 * Builds a profile-style page with the app version, a set of tappable rows and a toggle for
 * showing recommendations. initView binds the views and applies recommendation visibility through
 * setShowRec. onClick reacts to taps by opening web pages or activities, or by flipping the
 * recommendation flag kept by RecommendUtil. The protoco and secret web pages are chosen from the
 * build's channel name. Page start and end are reported to the analytics agent in onResume and
 * onPause.
 */
package com.lorreza.ocr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ui.AppRecommend;
import com.lorreza.ocr.ui.FeedbackActivity;
import com.lorreza.ocr.ui.ShareActivity;
import com.lorreza.ocr.ui.SimpleWebView;
import com.lorreza.ocr.util.RecommendUtil;
import com.lorreza.ocr.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

public class MyFragment extends BaseFragment implements View.OnClickListener{
    /**
     * These views are toggled together by setShowRec; initView assigns them before setShowRec
     * first runs, which that method needs because it dereferences them.
     */
    private View recommend_layout;
    private ImageView line7;
    private ImageView line8;
    private TextView show_dismiss_rec;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Calls setCsjRecommend, then reads the flag from RecommendUtil: when it is set, the recommend
     * row and its two divider lines are shown and the toggle gets the dismiss_rec label; otherwise
     * they are hidden and the label is show_rec. For three specific channel names, the row is
     * hidden afterwards whatever the flag says, while the toggle label still follows the flag.
     */
    private void setShowRec() {
        RecommendUtil.setCsjRecommend();
        if (RecommendUtil.isShowRecommend()) {
            show_dismiss_rec.setText(R.string.dismiss_rec);
            recommend_layout.setVisibility(View.VISIBLE);
            line7.setVisibility(View.VISIBLE);
            line8.setVisibility(View.VISIBLE);
        } else {
            show_dismiss_rec.setText(R.string.show_rec);
            // INVISIBLE keeps the row's space in the layout, unlike the GONE used for the share
            // row in initView.
            recommend_layout.setVisibility(View.INVISIBLE);
            line7.setVisibility(View.INVISIBLE);
            line8.setVisibility(View.INVISIBLE);
        }
        String channel = UiUtil.getChannelName(context);
        // Calling equals on the literal gives false instead of throwing when getChannelName
        // returns null.
        if ("oppo".equals(channel) || "xiaomi".equals(channel) || "vivo".equals(channel)) {
            recommend_layout.setVisibility(View.INVISIBLE);
            line7.setVisibility(View.INVISIBLE);
            line8.setVisibility(View.INVISIBLE);
        }
    }

    private void initView(View root) {
        recommend_layout = root.findViewById(R.id.recommend_layout);
        line7 = (ImageView) root.findViewById(R.id.line7);
        line8 = (ImageView) root.findViewById(R.id.line8);
        show_dismiss_rec = (TextView) root.findViewById(R.id.show_dismiss_rec);
        // The click listener routes taps to the show_dismiss_rec case in onClick.
        show_dismiss_rec.setOnClickListener(this);
        setShowRec();


        View topRoot = root.findViewById(R.id.my_top_root);
        topRoot.getLayoutParams().width = Myapp.getmSWidth();
        // The header keeps a 1080:653 ratio at full screen width; for example, 720 px gives
        // 720*653/1080 = 435 after integer division.
        topRoot.getLayoutParams().height = Myapp.getmSWidth() * 653 / 1080;
        TextView my_version = (TextView) root.findViewById(R.id.my_version);
        my_version.setText("V" + Myapp.getAppVersionName());

        // setImageText also attaches this fragment as click listener, which is how these rows
        // reach onClick.
        setImageText(root, R.id.protoco_layout, R.drawable.icon_protoco, R.string.str_protoco);
        setImageText(root, R.id.secret_layout, R.drawable.icon_secret, R.string.str_secret);
        setImageText(root, R.id.recommend_layout, R.drawable.icon_recommmend, R.string.str_recommend);
        setImageText(root, R.id.feedback_layout, R.drawable.icon_feedback, R.string.str_feedback);

        View share_layout = root.findViewById(R.id.share_layout);
        share_layout.setOnClickListener(this);
        View right_arrow = share_layout.findViewById(R.id.right_arrow);
        // The arrow is hidden but keeps its space; the whole share row and its two divider lines
        // are then removed from the layout with GONE.
        right_arrow.setVisibility(View.INVISIBLE);

        share_layout.setVisibility(View.GONE);
        root.findViewById(R.id.line5).setVisibility(View.GONE);
        root.findViewById(R.id.line6).setVisibility(View.GONE);
    }

    /**
     * Expects the view at fatherId to contain children with the ids image and text; those child
     * ids are looked up inside each row, so the same row layout serves all four entries.
     */
    private void setImageText(View root, int fatherId, int imgId, int strId) {
        View father = root.findViewById(fatherId);
        father.setOnClickListener(this);
        ImageView image = (ImageView) father.findViewById(R.id.image);
        image.setImageResource(imgId);
        TextView textView = (TextView) father.findViewById(R.id.text);
        textView.setText(strId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_dismiss_rec:
                // The flag is flipped first, so that setShowRec and the toast below both read the
                // new value.
                RecommendUtil.setShowRecommend(!RecommendUtil.isShowRecommend());
                setShowRec();
                if (RecommendUtil.isShowRecommend()) {
                    Toast.makeText(context, "已打开推荐", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "已关闭推荐", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.protoco_layout:
                // This default URL applies to any channel not matched below; getChannelName is
                // called again for each comparison.
                String url1 = "http://appsite.example/ql/ocr_user_free.html";
                if ("huawei".equals(UiUtil.getChannelName(context))) {
                    url1 = "http://appsite.example/ql/ocr_user.html";
                } else if ("xiaomi".equals(UiUtil.getChannelName(context))) {
                    url1 = "http://appsite.example/ql/ocr_user_xiaomi.html";
                } else if ("oppo".equals(UiUtil.getChannelName(context)) || "vivo".equals(UiUtil.getChannelName(context))) {
                    url1 = "http://appsite.example/ql/ocr_user_vivo.html";
                }
                Intent intent = new Intent(context, SimpleWebView.class);
                intent.putExtra("url", url1);
                startActivity(intent);
                break;
            case R.id.secret_layout:
                // Chosen by the same channel rules as the protoco case above, picking the matching
                // secret page.
                String url = "http://appsite.example/ql/ocr_secret_free.html";
                if ("huawei".equals(UiUtil.getChannelName(context))) {
                    url = "http://appsite.example/ql/ocr_secret.html";
                } else if ("xiaomi".equals(UiUtil.getChannelName(context))) {
                    url = "http://appsite.example/ql/ocr_secret_xiaomi.html";
                } else if ("oppo".equals(UiUtil.getChannelName(context)) || "vivo".equals(UiUtil.getChannelName(context))) {
                    url = "http://appsite.example/ql/ocr_secret_vivo.html";
                }
                Intent intent1 = new Intent(context, SimpleWebView.class);
                intent1.putExtra("url", url);
                startActivity(intent1);
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.share_layout:
                // The share image path is built under the storage root returned by getSdPath, and
                // the activity is started through the context rather than the fragment.
                String path = UiUtil.getSdPath(Myapp.mContext) + "/ocr/share/shareimg.jpg";
                Intent shareIntent = new Intent(context, ShareActivity.class);
                shareIntent.putExtra(ShareActivity.PATH_KEY, path);
                context.startActivity(shareIntent);
                break;
            case R.id.recommend_layout:
                Intent intent2 = new Intent(context, AppRecommend.class);
                startActivity(intent2);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause, so the analytics agent measures the time spent on this
        // page.
        MobclickAgent.onPageStart("MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("MyFragment");
    }
}
