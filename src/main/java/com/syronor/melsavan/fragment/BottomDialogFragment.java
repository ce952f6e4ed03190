/*
 * Shows a bottom-anchored, full-width sheet offering camera, album and cancel, all built in
 * onCreateDialog. The host registers an IOnClickListener; camera and album taps forward to it when
 * one is set, and each button then dismisses the sheet.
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

public class BottomDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        // 去掉dialog的标题, 需要在setContentView()之前
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dailog_album_or_camera, null);
        view.findViewById(R.id.take_from_camera_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap only closes the sheet.
                if(mOnClickListener != null){
                    mOnClickListener.onClickCamera();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.take_from_album_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListener != null){
                    mOnClickListener.onClickAlbum();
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
        // Back or an outside touch also closes the sheet, with no listener call.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Attributes are changed after setContentView to pin the window to the bottom edge, full
        // width, and only as tall as its content.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Kept only in this field, so a fragment re-created from saved state has no listener until it
     * is set again.
     */
    private IOnClickListener mOnClickListener;

    public void setOnClickListener(IOnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface IOnClickListener{
        void onClickAlbum();
        void onClickCamera();
    }
}
