/*
 * Shows a bottom-anchored, full-width confirmation sheet with a remove button and a cancel button.
 * Remove calls the registered IOnClickListener's remove() when one is set and then dismisses;
 * cancel, back and an outside touch dismiss with no callback.
 */
package com.syronor.melsavan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.syronor.melsavan.R;

public class ConfirmChangeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        // A transparent window background leaves the inflated layout's own background as the only
        // one drawn.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        // 去掉dialog的标题, 需要在setContentView()之前
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dailog_confirm_change, null);
        view.findViewById(R.id.remove_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes this button behave like cancel.
                if(mOnClickListener != null){
                    mOnClickListener.remove();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // 设置内容区域
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height make the sheet hug the bottom
        // edge.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Not saved with the fragment's state, so after re-creation it stays null until
     * setOnClickListener runs again.
     */
    private IOnClickListener mOnClickListener;

    public void setOnClickListener(IOnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface IOnClickListener{
        void remove();
    }
}
