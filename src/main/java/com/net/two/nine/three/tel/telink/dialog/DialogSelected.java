/*
 * Shows two tappable options, each with an optional icon and label, and reports which one was
 * tapped along with a caller key and the public pkt value. A negative image resource hides that
 * option's icon, and a null label leaves the layout's own text. Taps close the dialog before
 * calling the listener; with a null listener the dialog just closes.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogSelected extends BaseFillDialog {

    private OnSelected onSelect = null;
    /**
     * Object from the caller, passed back untouched with either choice.
     */
    private Object key = null;
    /**
     * Public so the caller can set it after construction; it is read at tap time, so the latest
     * value set is the one the listener gets.
     */
    public int pkt = 0;

    public DialogSelected(Context context, Object key, OnSelected onSelect, int imgSel1Resource, int imgSel2Resource,
                         String txtSel1, String txtSel2) {
        super(context, R.layout.dialog_selected);
        this.onSelect = onSelect;
        this.key = key;

        findViewById(R.id.rl_select_1).setOnClickListener(onClickListener);
        findViewById(R.id.rl_select_2).setOnClickListener(onClickListener);

        // A negative value means no icon, so the image view is removed instead of given a
        // resource.
        if(imgSel1Resource < 0){
            ((ImageView) findViewById(R.id.iv_select_1)).setVisibility(View.GONE);
        }else {
            ((ImageView) findViewById(R.id.iv_select_1)).setImageResource(imgSel1Resource);
        }
        if(imgSel2Resource < 0){
            ((ImageView) findViewById(R.id.iv_select_2)).setVisibility(View.GONE);
        }else {
            ((ImageView) findViewById(R.id.iv_select_2)).setImageResource(imgSel2Resource);
        }
        if(txtSel1 != null){
            ((TextView) findViewById(R.id.tv_select_1)).setText(txtSel1);
        }
        if(txtSel2 != null){
            ((TextView) findViewById(R.id.tv_select_2)).setText(txtSel2);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_select_1:
                    dismiss();
                    if (onSelect != null){
                        onSelect.onSelect1(key, pkt);
                    }
                    break;
                case R.id.rl_select_2:
                    dismiss();
                    if (onSelect != null){
                        onSelect.onSelect2(key, pkt);
                    }
                    break;
            }
        }
    };

    public  interface OnSelected {

        void onSelect1(Object key, int pkt);

        void onSelect2(Object key, int pkt);
    }
}
