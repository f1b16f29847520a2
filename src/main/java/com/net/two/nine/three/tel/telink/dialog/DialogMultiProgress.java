/*
 * Shows a non-cancelable progress dialog with a bar and a "current/max" counter split across two
 * text views. Both constructors build the same view. The first hides the cancel image; the second
 * keeps it visible and attaches the caller's listener. setProgress and setMax update the bar and
 * the text together, and the getters read their values back from the bar.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogMultiProgress extends Dialog {
    // UI
    private ProgressBar pbUpload = null;

    private TextView tvMax = null;
    private TextView tvCur = null;

    private ImageView ivCancel = null;

    public DialogMultiProgress(Context context, int maxSize) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_muitl_progress);
        // Back press and outside touches are both disabled, so the dialog closes only from code or
        // through the cancel listener.
        this.setCancelable(false); // 뒤로가기 버튼 제어
        this.setCanceledOnTouchOutside(false);

        pbUpload = (ProgressBar) findViewById(R.id.pb_upload);

        tvMax = (TextView) findViewById(R.id.tv_max_position);
        tvCur = (TextView) findViewById(R.id.tv_cur_position);

        ivCancel = (ImageView) findViewById(R.id.iv_download_cancel);

        // The two views read together as, for example, "0/5" when maxSize is 5.
        tvCur.setText("0/");
        tvMax.setText(String.format("%d", maxSize));
        pbUpload.setMax(maxSize);

        pbUpload.setProgress(0);

        ivCancel.setVisibility(View.GONE);
    }

    public DialogMultiProgress(Context context, int maxSize, View.OnClickListener onClick) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_muitl_progress);
        this.setCancelable(false); // 뒤로가기 버튼 제어
        this.setCanceledOnTouchOutside(false);

        pbUpload = (ProgressBar) findViewById(R.id.pb_upload);

        tvMax = (TextView) findViewById(R.id.tv_max_position);
        tvCur = (TextView) findViewById(R.id.tv_cur_position);

        ivCancel = (ImageView) findViewById(R.id.iv_download_cancel);

        tvCur.setText("0/");
        tvMax.setText(String.format("%d", maxSize));
        pbUpload.setMax(maxSize);

        pbUpload.setProgress(0);

        ivCancel.setOnClickListener(onClick);
    }

    /**
     * With max 5, setProgress(3) puts the bar at 3 and the text at "3/5". ProgressBar clamps its
     * own value to the range but the text shows pro as given, so setProgress(7) reads "7/5".
     */
    public void setProgress(int pro) {
        pbUpload.setProgress(pro);

        tvCur.setText(String.format("%d/", pro));
    }

    /**
     * ProgressBar.setMax pulls the bar's progress down if it is above the new max, but tvCur is
     * left unchanged.
     */
    public void setMax(int maxSize) {
        tvMax.setText(String.format("%d", maxSize));
        pbUpload.setMax(maxSize);
    }

    public int getMax() {
        return pbUpload.getMax();
    }

    /**
     * Returns the bar's clamped value, which can differ from the last number passed to
     * setProgress.
     */
    public int getProgress() {
        return pbUpload.getProgress();
    }
}
