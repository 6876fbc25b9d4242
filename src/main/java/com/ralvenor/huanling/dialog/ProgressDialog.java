/*
 * Progress dialog fragment whose layout, theme, message and close button are set in code. The
 * constructors pick a layout resource and a style, falling back to dialog_progress and
 * themeDefaultDialog when given 0, and the layout id survives recreation through the saved state
 * bundle. The message and the cancelable flag are stored and applied to the views when they exist
 * or when onCreateView inflates them. Here, cancelable only shows or hides the close button, whose
 * click calls the cancel listener and then closes the dialog.
 */
package com.ralvenor.huanling.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.MyApplication;

public  class ProgressDialog extends DialogFragment {

    private DialogInterface.OnCancelListener mListener;
    private boolean mCancelable;
    private int mResid;
    private TextView mTextView;
    private CharSequence mMessage;
    private int mMessageResId;
    private ImageButton mClose;

    private static final String KEY_LAYOUT_RES_ID = "LAYOUT_RES_ID";

    public ProgressDialog() {
        this(0,0);
    }

    public ProgressDialog(int resId,int style){
        initProgressDialog(resId,style);
    }

    protected void initProgressDialog(int resId,int style){
        if(resId != 0) {
            mResid = resId;
        } else {
            mResid = R.layout.dialog_progress;
        }
        // Calls the override below. mClose is still null at this point, so it only records false
        // and the close button starts hidden.
        this.setCancelable(false);
        if (style == 0) {
            setStyle(STYLE_NORMAL, R.style.themeDefaultDialog);
        } else {
            setStyle(STYLE_NORMAL,style);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system goes through the no-arg constructor and gets the
        // default layout, so the saved layout id is restored here.
        if (savedInstanceState != null) {
            int resId = savedInstanceState.getInt(KEY_LAYOUT_RES_ID);
            if (resId != 0) {
                mResid = resId;
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES_ID, mResid);
        super.onSaveInstanceState(outState);
    }

    public ProgressDialog setMessage(CharSequence message) {
        mMessage = message;
        // Clearing mMessageResId lets this text take effect in onCreateView, which prefers a
        // non-zero resource id over mMessage.
        mMessageResId = 0;
        if (mTextView != null) {
            mTextView.setText(mMessage);
        }
        return ProgressDialog.this;
    }

    public ProgressDialog setMessage(int stringId) {
        mMessageResId = stringId;
        if (mTextView != null) {
            mTextView.setText(mMessageResId);
        }
        return ProgressDialog.this;
    }

    public ProgressDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        mListener = listener;
        return ProgressDialog.this;
    }

    @Override
    public void setCancelable(boolean flag) {
        mCancelable = flag;
        if(mClose == null){
            return;
        }
        if (flag) {
            mClose.setVisibility(View.VISIBLE);
        }else{
            mClose.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isCancelable() {
        return mCancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(mListener != null) {
            mListener.onCancel(dialog);
        }
    }

    public boolean show() {
        return show("");
    }

    public boolean show(String tag) {
        Activity context = (Activity) MyApplication.getCurContext();
        if(context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();
            try{
                this.show(fm,tag);
                return true;
            }catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void close(){
        // Dismisses only while the fragment is attached, not being removed, and the host activity
        // exists and is not finishing.
        if (!isDetached() && !isRemoving() && getFragmentManager() != null && getActivity() != null && (!getActivity().isFinishing())) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container != null) {
            View view = container.findViewById(R.id.progress_dialog_root);
            if(view != null) {
                container.removeView(view);
            }
        }
        View rootView = inflater.inflate(mResid, container, false);
        mTextView = rootView.findViewById(R.id.progress_dialog_text);
        mClose = rootView.findViewById(R.id.progress_dialog_close);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onCancel directly because the button closes the dialog with a dismiss,
                // which does not run the cancel callback.
                onCancel(getDialog());
                close();
            }
        });
        if(this.mCancelable) {
            mClose.setVisibility(View.VISIBLE);
        } else {
            mClose.setVisibility(View.GONE);
        }

        if(mMessageResId != 0) {
            mTextView.setText(mMessageResId);
        } else if(mMessage != null) {
            mTextView.setText(mMessage);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The Dialog itself is never cancelable, so back presses do nothing. The window wraps
            // its content, is centered and has no animations.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setWindowAnimations(0);
        }
        super.onStart();
    }

}
