/*
 * Shows a one-field text input dialog with a title, an optional sub-message, an optional hint and
 * a length counter, and reports the typed text to an OnInputResultListener. The constructor fills
 * the views and leaves the confirm button greyed and unclickable. The TextWatcher turns confirm on
 * only while the trimmed text is non-empty. The shared click listener either cancels, or hands the
 * raw text to the listener and then cancels. setEditTextPassWordMode and setAutoCancel are
 * optional calls made after construction.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

public class DialogEditTextInput extends BaseFillDialog {

    private Context mContext          = null;

    private TextView tvEditTextInputTitle = null;
    private TextView tvEditTextInputLength = null;
    private DrawLengthEditText etEditTextInput = null;
    private TextView tvEditTextInputSub = null;

    private Button btnConfirm   = null;
    private Button btnCancel    = null;

    private OnInputResultListener resultListener = null;

    /**
     * onInputResult receives the text exactly as typed, not trimmed, so "  ab " arrives with its
     * spaces.
     */
    public interface OnInputResultListener {
        public void onInputResult(String inputResult);
        public void onCancel();
    }

    public DialogEditTextInput ( Context context, OnInputResultListener listener, String Title, String contents, String msg, String Hint, int textLength ) {
        super (context, R.layout.dialog_edittext_input);

        mContext = context;
        resultListener = listener;

        tvEditTextInputTitle = (TextView) findViewById(R.id.tv_edittext_dialog_title);
        tvEditTextInputLength = (TextView) findViewById(R.id.tv_edittext_dialog_length);
        etEditTextInput = (DrawLengthEditText) findViewById(R.id.et_edittext_dialog);
        tvEditTextInputSub = (TextView) findViewById(R.id.tv_edittext_dialog_sub);

        btnConfirm  = (Button) findViewById(R.id.btn_common_bottom_right);
        btnCancel   = (Button) findViewById(R.id.btn_common_bottom_left);

        tvEditTextInputTitle.setText ( Title );

        if ( !TextUtils.isEmpty ( contents ) ) {

            etEditTextInput.setText ( contents );

            Editable etext = etEditTextInput.getText();
            // Moves the cursor to the end of the pre-filled text, so with contents "abc" the caret
            // sits at index 3 and typing appends.
            Selection.setSelection ( etext, etext.length() );
        }

	if ( !TextUtils.isEmpty ( Hint ) )	etEditTextInput.setHint ( Hint );

        etEditTextInput.setDrawTextView ( tvEditTextInputLength, textLength, "/", context.getResources().getColor(R.color.common_blue) );
        // A null msg hides the sub line entirely; an empty string leaves it visible with no text.
        if( msg == null){
        	tvEditTextInputSub.setVisibility( View.GONE);
        }else{
        	tvEditTextInputSub.setText ( msg );
        }

        btnConfirm.setText ( context.getString ( R.string.cm_ok_btn ) );
        btnCancel.setText ( context.getString ( R.string.cm_cancel_btn ) );

        btnConfirm.setOnClickListener ( onClickListener );
        btnCancel.setOnClickListener ( onClickListener );

        // The watcher is attached after the pre-fill above, so setting contents does not run it;
        // the confirm state is set directly below instead.
        etEditTextInput.addTextChangedListener ( textWatch );

        // These come after setOnClickListener because Android's setOnClickListener makes a view
        // clickable again; in the other order the button would start enabled.
        btnConfirm.setTextColor ( mContext.getResources().getColor(R.color.text_0000) );
        btnConfirm.setClickable ( false );
    }

    public void setEditTextPassWordMode() {
        /**
         * 설명 : 암호 형식으로 변경한다.
         *
         */
        PasswordTransformationMethod passMethod = new PasswordTransformationMethod();
        etEditTextInput.setTransformationMethod ( passMethod );
    }

    /**
     * One flag controls both the back key and taps outside the window.
     */
    public void setAutoCancel ( boolean isCancel ) {
        setCancelable ( isCancel );
        setCanceledOnTouchOutside ( isCancel );
    }

    private TextWatcher textWatch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Because of the trim, whitespace-only input such as "   " keeps confirm disabled,
            // though the value later returned is not trimmed.
            if ( TextUtils.isEmpty ( etEditTextInput.getText().toString().trim() ) ) {
                btnConfirm.setTextColor ( mContext.getResources().getColor(R.color.text_0000) );
                btnConfirm.setClickable ( false );

            } else {
                btnConfirm.setTextColor(mContext.getResources().getColor(R.color.common_blue));
                btnConfirm.setClickable ( true );
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ( v.getId() ) {
            case R.id.btn_common_bottom_left : {
                cancel();
            }
            break;

            case R.id.btn_common_bottom_right : {
                if ( resultListener != null ) {
                    resultListener.onInputResult ( etEditTextInput.getText().toString() );

                    cancel();
                }
            }
            break;

            default : {
                // DO NOTHING
            }
            break;
            }
        }
    };
}
