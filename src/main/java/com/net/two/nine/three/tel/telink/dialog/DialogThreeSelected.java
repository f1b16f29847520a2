/*
 * Shows three tappable options, each with an optional icon and label, and reports which one was
 * tapped along with a caller key and the public pkt value. A negative image resource hides that
 * option's icon, and a null label leaves the text from the layout. Each tap closes the dialog
 * first and then calls the listener method numbered like the row; with a null listener the dialog
 * just closes.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogThreeSelected extends BaseFillDialog {

    private DialogThreeSelected.OnThreeSelected onSelect = null;
    /**
     * Object from the caller, passed back untouched with whichever choice is made.
     */
    private Object key = null;
    /**
     * Public so the caller can set it after construction; it is read when a row is tapped, so the
     * latest value set is the one passed to the listener.
     */
    public int pkt = 0;

    public DialogThreeSelected(Context context, Object key, DialogThreeSelected.OnThreeSelected onSelect, int imgSel1Resource, int imgSel2Resource, int imgSel3Resource,
                          String txtSel1, String txtSel2, String txtSel3) {
        super(context, R.layout.dialog_three_selected);
        this.onSelect = onSelect;
        this.key = key;

        findViewById(R.id.rl_select_1).setOnClickListener(onClickListener);
        findViewById(R.id.rl_select_2).setOnClickListener(onClickListener);
        findViewById(R.id.rl_select_3).setOnClickListener(onClickListener);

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
        if(imgSel3Resource < 0){
            ((ImageView) findViewById(R.id.iv_select_3)).setVisibility(View.GONE);
        }else {
            ((ImageView) findViewById(R.id.iv_select_3)).setImageResource(imgSel3Resource);
        }
        if(txtSel1 != null){
            ((TextView) findViewById(R.id.tv_select_1)).setText(txtSel1);
        }
        if(txtSel2 != null){
            ((TextView) findViewById(R.id.tv_select_2)).setText(txtSel2);
        }
        if(txtSel3 != null){
            ((TextView) findViewById(R.id.tv_select_3)).setText(txtSel3);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the three rows registered in the constructor reach this switch; any other id
            // does nothing.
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
                case R.id.rl_select_3:
                    dismiss();
                    if (onSelect != null){
                        onSelect.onSelect3(key, pkt);
                    }
                    break;
            }
        }
    };

    public  interface OnThreeSelected {

        void onSelect1(Object key, int pkt);

        void onSelect2(Object key, int pkt);

        void onSelect3(Object key, int pkt);
    }
}
