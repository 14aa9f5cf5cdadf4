// Stand-in for TxtReader (com.bifan.txtreaderlib.ui.HwTxtPlayActivity), written for this app: a
// plain text-reader screen built in code. It shows the chapter title, one page of ContentStr and,
// when asked, an advert picture under the page. Tapping the left or right third of the page turns
// back or on; past the first or last page it asks for the previous or next chapter
// (onLoadPreviousChapterRequest / onLoadNextChapterRequest). Tapping the middle opens the menu
// (chapter name, previous / next chapter, progress bar), whose showing and hiding is reported to
// onSettingStateChanged.
package com.bifan.txtreaderlib.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bifan.txtreaderlib.main.TxtReaderView;

public class HwTxtPlayActivity extends FragmentActivity {

    /** The menu's views. */
    public static class MenuHolder {
        public View mTopMenu;
        public View mBottomMenu;
        /** Position in the chapter, 0-100. */
        public SeekBar mSeekBar;
    }

    /** The text loadFile() shows. */
    protected String ContentStr;
    /** Whether ContentStr holds a text to show; loadFile() does nothing otherwise. */
    protected boolean FileExist;
    /** The chapter's name in the menu's top bar. */
    protected TextView mChapterNameText;
    /** The chapter's title above the page. */
    protected TextView tv_novel_reader_chapter_name;
    /** The advert picture under the page; a tap on it goes to onAdvertisementClicked(). */
    protected ImageView imgv_novel_reader_ad_pic;
    protected TxtReaderView mTxtReaderView;
    protected MenuHolder mMenuHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = dp(16);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#F5EFDC"));

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        tv_novel_reader_chapter_name = new TextView(this);
        tv_novel_reader_chapter_name.setTextColor(Color.parseColor("#666666"));
        tv_novel_reader_chapter_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_novel_reader_chapter_name.setPadding(padding, padding / 2, padding, padding / 2);
        page.addView(tv_novel_reader_chapter_name);
        mTxtReaderView = new TxtReaderView(this);
        mTxtReaderView.setTextColor(Color.parseColor("#333333"));
        mTxtReaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTxtReaderView.setLineSpacing(0, 1.3f);
        mTxtReaderView.setPadding(padding, 0, padding, 0);
        mTxtReaderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onPageTapped(event.getX(), v.getWidth());
                }
                return true;
            }
        });
        page.addView(mTxtReaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        imgv_novel_reader_ad_pic = new ImageView(this);
        imgv_novel_reader_ad_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgv_novel_reader_ad_pic.setVisibility(View.GONE);
        imgv_novel_reader_ad_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdvertisementClicked();
            }
        });
        page.addView(imgv_novel_reader_ad_pic, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(90)));
        root.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mMenuHolder = new MenuHolder();
        int menuColor = Color.parseColor("#E6222222");
        mChapterNameText = new TextView(this);
        mChapterNameText.setTextColor(Color.WHITE);
        mChapterNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mChapterNameText.setPadding(padding, padding, padding, padding);
        mChapterNameText.setBackgroundColor(menuColor);
        mChapterNameText.setVisibility(View.GONE);
        mMenuHolder.mTopMenu = mChapterNameText;
        root.addView(mChapterNameText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottomMenu = new LinearLayout(this);
        bottomMenu.setOrientation(LinearLayout.HORIZONTAL);
        bottomMenu.setGravity(Gravity.CENTER_VERTICAL);
        bottomMenu.setBackgroundColor(menuColor);
        bottomMenu.setPadding(padding / 2, padding, padding / 2, padding);
        bottomMenu.setVisibility(View.GONE);
        bottomMenu.addView(menuButton("上一章", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPreChapter();
            }
        }));
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mTxtReaderView.loadFromProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bottomMenu.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bottomMenu.addView(menuButton("下一章", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToNextChapter();
            }
        }));
        mMenuHolder.mBottomMenu = bottomMenu;
        mMenuHolder.mSeekBar = seekBar;
        root.addView(bottomMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setContentView(root);
    }

    private TextView menuButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setPadding(dp(12), dp(8), dp(12), dp(8));
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void onPageTapped(float x, int width) {
        if (mMenuHolder.mBottomMenu.getVisibility() == View.VISIBLE) {
            setMenuShown(false);
        } else if (x < width / 3f) {
            if (mTxtReaderView.prePage()) {
                mMenuHolder.mSeekBar.setProgress(mTxtReaderView.getProgress());
            } else {
                onLoadPreviousChapterRequest();
            }
        } else if (x > width * 2 / 3f) {
            if (mTxtReaderView.nextPage()) {
                mMenuHolder.mSeekBar.setProgress(mTxtReaderView.getProgress());
            } else {
                onLoadNextChapterRequest();
            }
        } else {
            setMenuShown(true);
        }
    }

    private void setMenuShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        mMenuHolder.mTopMenu.setVisibility(visibility);
        mMenuHolder.mBottomMenu.setVisibility(visibility);
        onSettingStateChanged(!shown);
    }

    /** Shows ContentStr from its first page on, when FileExist says there is one. */
    protected void loadFile() {
        if (FileExist) {
            mTxtReaderView.setContentText(ContentStr == null ? "" : ContentStr);
        }
    }

    protected void showAdvertisementPicture() {
        imgv_novel_reader_ad_pic.setVisibility(View.VISIBLE);
    }

    protected void dismissAdvertisementPicture() {
        imgv_novel_reader_ad_pic.setVisibility(View.GONE);
    }

    /** The advert picture was tapped. */
    protected void onAdvertisementClicked() {
    }

    /** The menu was hidden (true) or shown (false). */
    protected void onSettingStateChanged(boolean hidden) {
    }

    /** A page turn past the last page: the reader wants the next chapter. */
    protected void onLoadNextChapterRequest() {
    }

    /** A page turn back past the first page: the reader wants the previous chapter. */
    protected void onLoadPreviousChapterRequest() {
    }

    /** The menu's "next chapter"; this reader knows no chapters, a subclass does. */
    protected void jumpToNextChapter() {
    }

    /** The menu's "previous chapter"; this reader knows no chapters, a subclass does. */
    protected void jumpToPreChapter() {
    }
}
