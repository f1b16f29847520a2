/*
 * Shows a full-screen explanation made of an orange title line and a description, built as HTML
 * from two string resources. A checkbox image toggles a local not-show-again flag. The close view
 * always dismisses the dialog; when the flag is set, it first writes IS_SHOW_MORE_POP_UP = false
 * into the TALK preferences.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogMoreExplain extends BaseFillDialog
{
    /**
     * Starts false, so closing without ticking the box leaves the preference unchanged.
     */
    private boolean isNotShowAgain = false;
    
    private ImageView ivShowAgain = null;
    
    private Context mContext = null;
    
    public DialogMoreExplain(Context context)
    {
        super(context, R.layout.dialog_more_desc);
        
        mContext = context;

        TextView tvDesc = (TextView)findViewById(R.id.tv_more_explain);
        // The title fills the first %s inside the colored font tag and the description fills the
        // second, after a line break. Both strings are inserted as-is, so any markup they contain
        // is rendered by Html.fromHtml.
        tvDesc.setText(Html.fromHtml(String.format("<font color=\"#fa5014\">%s</font><br>%s", 
                context.getString(R.string.call_setting_manual_top_title), 
                context.getString(R.string.call_setting_manual_top_desc))));
        
        ivShowAgain = (ImageView)findViewById(R.id.iv_more_explain_again);
        ivShowAgain.setOnClickListener(onClickListener);

        findViewById(R.id.tv_more_explain_close).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
            case R.id.iv_more_explain_again:
                // Each tap alternates the flag, and the icon switches between the _n image (off)
                // and the _p image (on).
                if(isNotShowAgain)
                {
                    isNotShowAgain = false;
                    
                    ivShowAgain.setImageResource(R.drawable.cm_btn_check_box_n);
                }
                else
                {
                    isNotShowAgain = true;
                    
                    ivShowAgain.setImageResource(R.drawable.cm_btn_check_box_p);
                }
                
                break;
            case R.id.tv_more_explain_close:
                if(isNotShowAgain)
                {
                    SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    
                    // Only ever writes false here; this dialog never resets the key to true.
                    spf.edit().putBoolean("IS_SHOW_MORE_POP_UP", false).commit();
                }
                
                dismiss();
                break;
            }
        }
    };
}
