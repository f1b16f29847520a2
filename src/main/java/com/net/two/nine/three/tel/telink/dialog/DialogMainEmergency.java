/*
 * Shows a full-screen dialog anchored to the bottom that loads the given URL into a WebView and
 * hides its loading spinner when the page finishes. A checkbox image flips a do-not-show flag. The
 * close view dismisses the dialog, and when the flag is set it first stores seqNo under
 * EMERGENCY_VER in the COMMON preferences. The constructor must set the content view before init()
 * looks up views, and one click handler serves both the checkbox and the close view.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogMainEmergency extends Dialog implements View.OnClickListener
{
    // ---------- UI ---------- //
    private WebView wbEmergency = null;
    private ProgressBar pbLoading = null;
    private ImageView ivIsShow = null;
    private TextView tvClose = null;
    // ---------- Variable ---------- //
    private Context mContext = null;
    private String url = null;
    /**
     * Only used to be written to preferences on close; it is never shown or sent.
     */
    private String seqNo = null;
    /**
     * Starts false, so closing without touching the checkbox writes nothing.
     */
    private boolean isDoNotShow = false;
    // ---------- Init ---------- //
    public DialogMainEmergency(Context context, String url, String seqNo)
    {
        super(context, R.style.fill_dialog);

        setContentView(R.layout.dialog_main_menu_emergency);

        Window window = getWindow();

        // Tapping outside cancels without running the close handler, so no preference is written
        // on that path.
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams param = window.getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.windowAnimations = R.style.dialog_anim_up_down;
        // A zero dim amount leaves the screen behind undarkened; the blur flag below is the only
        // backdrop effect requested.
        param.dimAmount = 0.0f;

        window.setAttributes(param);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);

        mContext = context;

        this.url = url;
        this.seqNo = seqNo;

        // Runs after url is assigned, because init() loads it straight away.
        init();
    }

    private void init()
    {
        wbEmergency = (WebView)findViewById(R.id.wv_main_emergency);
        pbLoading = (ProgressBar)findViewById(R.id.pb_main_emergency_loading);

        ivIsShow = (ImageView)findViewById(R.id.iv_main_emergency_check_box);
        ivIsShow.setOnClickListener(DialogMainEmergency.this);
        
        tvClose = (TextView)findViewById(R.id.tv_main_emergency_close);
        tvClose.setOnClickListener(DialogMainEmergency.this);

        // Loading starts before the client is attached, and the spinner is hidden only through
        // that client's onPageFinished. If the page never finishes, the spinner stays visible.
        wbEmergency.loadUrl(url);
        wbEmergency.setVerticalScrollbarOverlay(true);
        wbEmergency.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                pbLoading.setVisibility(View.GONE);
            }
            
        });
    }

    // ---------- Event POP UP ---------- //
    private void setCheckBox()
    {
        if(isDoNotShow)
        {
            ivIsShow.setImageResource(R.drawable.check_box_on);
        }
        else
        {
            ivIsShow.setImageResource(R.drawable.check_box_off);
        }
    }

    // ---------- Click Event ---------- //
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.iv_main_emergency_check_box:
            // Flips the flag; each tap alternates between true and false.
            isDoNotShow = !isDoNotShow ? true : false;

            // Redraws the icon after every flip so the image always matches isDoNotShow.
            setCheckBox();
            break;
        case R.id.tv_main_emergency_close:
            if(isDoNotShow)
            {
                SharedPreferences spf = mContext.getSharedPreferences("COMMON",
                        Context.MODE_PRIVATE);
                // commit() writes synchronously before the dialog is dismissed.
                spf.edit().putString("EMERGENCY_VER", seqNo).commit();
            }

            dismiss();
            break;

        default:
            break;
        }
    }
}
