/*
 * Confirmation dialog fragment with a message and either sure/cancel buttons or a single
 * acknowledge button, chosen by whether showKnow or show was called. Texts passed to the chained
 * setters are stored and, once the view exists, also pushed into it directly; initView applies the
 * stored texts when the layout is inflated. show attaches the fragment to whatever activity
 * MyApplication.getCurContext returns, and each click reports true or false to the listener before
 * dismissing.
 */
package com.ralvenor.huanling.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.MyApplication;
import com.ralvenor.huanling.utils.ValuesUtils;

public class AlertDialog extends DialogFragment implements View.OnClickListener {

    private CharSequence mMessage;
    /**
     * Selects the single-button layout. It is read only in initView, so it must be set before the
     * view is created.
     */
    private boolean isKnow = false;
    private String mSure;
    private String mCancel;
    private String mKnown;

    private TextView mMesTv;
    private TextView mSureTv;
    private TextView mCancelTv;
    private TextView mKnownTv;
    private OnDialogListener onListener;

    public AlertDialog() {

    }

    public AlertDialog(CharSequence message) {
        mMessage = message;
    }

    public AlertDialog(String message) {
        mMessage = message;
    }

    /**
     * Setters return this for chaining. Before onCreateView the text view is null, so the value is
     * only kept until initView applies it.
     */
    public AlertDialog setMessage(String message) {
        mMessage = message;
        if(mMesTv != null) {
            mMesTv.setText(mMessage);
        }
        return this;
    }

    public AlertDialog setMessage(int stringRes) {
        mMessage = ValuesUtils.getString(stringRes);
        if(mMesTv != null) {
            mMesTv.setText(mMessage);
        }
        return this;
    }

    public AlertDialog setCancel(String cancel) {
        this.mCancel = cancel;
        if(mCancelTv != null) {
            mCancelTv.setText(mCancel);
        }
        return this;
    }

    public AlertDialog setCancel(int stringRes) {
        this.mCancel = ValuesUtils.getString(stringRes);
        if(mCancelTv != null) {
            mCancelTv.setText(mCancel);
        }
        return this;
    }

    public AlertDialog setSure(String sure) {
        this.mSure = sure;
        if(mSureTv != null) {
            mSureTv.setText(mSure);
        }
        return this;
    }

    public AlertDialog setSure(int stringRes) {
        this.mSure = ValuesUtils.getString(stringRes);
        if(mSureTv != null) {
            mSureTv.setText(mSure);
        }
        return this;
    }

    public AlertDialog setKnown(String known) {
        this.mKnown = known;
        if(mKnownTv != null) {
            mKnownTv.setText(mKnown);
        }
        return this;
    }

    public AlertDialog setKnown(int stringRes) {
        this.mKnown = ValuesUtils.getString(stringRes);
        if(mKnownTv != null) {
            mKnownTv.setText(mKnown);
        }
        return this;
    }

    public AlertDialog setOnDialogListener(OnDialogListener listener) {
        this.onListener = listener;
        return this;
    }

    /**
     * Sets isKnow before showing so that initView hides the sure/cancel row and shows the
     * acknowledge button.
     */
    public boolean showKnow(){
        isKnow = true;
        return show("");
    }

    public boolean show() {
        return show("");
    }

    public boolean show(String tag) {
        // Returns false without showing when the current context is not a FragmentActivity,
        // including when it is null. It also returns false when show(fm, tag) throws, for example
        // after the activity has saved its state.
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
        // Dismisses only while the fragment is attached and not already being removed;
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state is
        // saved.
        if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.themeDefaultDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes a leftover alert_root view from the container, if one is there, before inflating
        // a new one.
        if (container != null) {
            View view = container.findViewById(R.id.alert_root);
            if (view != null) {
                container.removeView(view);
            }
        }
        View rootView = inflater.inflate(R.layout.dialog_alert, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mMesTv = rootView.findViewById(R.id.alert_message);
        if(mMessage != null) {
            mMesTv.setText(mMessage);
        }
        if(isKnow){
            rootView.findViewById(R.id.alert_sure_cancel).setVisibility(View.GONE);
            mKnownTv = rootView.findViewById(R.id.alert_known);
            mKnownTv.setVisibility(View.VISIBLE);
            mKnownTv.setOnClickListener(this);
            if(mKnown != null) {
                mKnownTv.setText(mKnown);
            }
        }else {
            mSureTv = rootView.findViewById(R.id.alert_sure);
            mCancelTv = rootView.findViewById(R.id.alert_cancel);
            mSureTv.setOnClickListener(this);
            mCancelTv.setOnClickListener(this);
            if(mSure != null) {
                mSureTv.setText(mSure);
            }
            if(mCancel != null) {
                mCancelTv.setText(mCancel);
            }
        }
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and touches outside cannot dismiss the dialog, so only the buttons
            // close it; window animations are turned off.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setWindowAnimations(0);
        }
        super.onStart();
    }
    @Override
    public void onClick(View v) {
        // Sure and known both pass true to the listener and cancel passes false. The listener runs
        // before dismiss, and with no listener set the click just dismisses.
        switch (v.getId()) {
            case R.id.alert_sure:
                if(onListener != null){
                    onListener.onListener(true);
                }
                dismiss();
                break;

            case R.id.alert_known:
                if(onListener != null){
                    onListener.onListener(true);
                }
                dismiss();
                break;

            case R.id.alert_cancel:
                if(onListener != null){
                    onListener.onListener(false);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
    public interface OnDialogListener {
        void onListener(boolean isSure);
    }
}
