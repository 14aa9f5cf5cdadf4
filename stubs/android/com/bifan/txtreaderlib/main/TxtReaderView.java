// Stand-in for TxtReader (com.bifan.txtreaderlib), written for this app: the page view of
// HwTxtPlayActivity. It splits its text into pages that fit the view and shows one page at a
// time; the progress (0-100) is the position of the page shown.
package com.bifan.txtreaderlib.main;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TxtReaderView extends TextView {

    private String mContent = "";
    /** Offset in mContent where each page starts; always holds at least page 0. */
    private final List<Integer> mPageStarts = new ArrayList<>();
    private int mPage;

    public TxtReaderView(Context context) {
        super(context);
        mPageStarts.add(0);
    }

    /** Shows this text from its first page on. */
    public void setContentText(String content) {
        mContent = content;
        mPage = 0;
        paginate();
        showPage();
    }

    /** Shows the page at this position (0: the first page, 100: the last one). */
    public void loadFromProgress(int progress) {
        int last = mPageStarts.size() - 1;
        mPage = Math.max(0, Math.min(last, Math.round(progress * last / 100f)));
        showPage();
    }

    public int getProgress() {
        int last = mPageStarts.size() - 1;
        return last == 0 ? 0 : mPage * 100 / last;
    }

    /** Turns to the next page; false when this is the last page. */
    public boolean nextPage() {
        if (mPage + 1 >= mPageStarts.size()) {
            return false;
        }
        mPage++;
        showPage();
        return true;
    }

    /** Turns to the previous page; false when this is the first page. */
    public boolean prePage() {
        if (mPage == 0) {
            return false;
        }
        mPage--;
        showPage();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Laid out again after this layout pass, staying on the page that holds the same text.
        post(new Runnable() {
            @Override
            public void run() {
                int offset = mPageStarts.get(mPage);
                paginate();
                mPage = 0;
                while (mPage + 1 < mPageStarts.size() && mPageStarts.get(mPage + 1) <= offset) {
                    mPage++;
                }
                showPage();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void paginate() {
        mPageStarts.clear();
        mPageStarts.add(0);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || mContent.isEmpty()) {
            // Not measured yet: one page until the view has a size.
            return;
        }
        StaticLayout layout = new StaticLayout(mContent, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int pageTop = 0;
        for (int line = 1; line < layout.getLineCount(); line++) {
            if (layout.getLineBottom(line) - pageTop > height) {
                mPageStarts.add(layout.getLineStart(line));
                pageTop = layout.getLineTop(line);
            }
        }
    }

    private void showPage() {
        int start = mPageStarts.get(mPage);
        int end = mPage + 1 < mPageStarts.size() ? mPageStarts.get(mPage + 1) : mContent.length();
        setText(mContent.substring(start, end));
    }
}
