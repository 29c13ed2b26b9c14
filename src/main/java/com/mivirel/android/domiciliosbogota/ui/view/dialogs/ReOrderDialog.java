/*
 * Shows a confirmation dialog with a title, a message and an optional image taken from its
 * arguments, plus two actions: close only dismisses, while continue calls the callback and then
 * dismisses. Title, message and drawable are kept in the arguments bundle; the callback is a plain
 * field set by newInstance or setCallback.
 */
package com.mivirel.android.domiciliosbogota.ui.view.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivirel.android.limadelivery.R;

public class ReOrderDialog extends DialogFragment {
    private ReOrderDialogCallback callback;

    @BindView(R.id.dialog_title)
    TextView mDialogTitle;
    @BindView(R.id.dialog_message)
    TextView mDialogMessage;
    @BindView(R.id.dialog_img)
    ImageView mDialogImg;

    private String title;
    private String message;
    private int drawableResId;

    public static ReOrderDialog newInstance(String title, String message, int drawableResId, ReOrderDialogCallback callback) {
        ReOrderDialog fragment = new ReOrderDialog();
        fragment.setCallback(callback);

        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putInt("drawable", drawableResId);
        fragment.setArguments(data);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Binding comes first, then the arguments are copied into fields so onViewCreated can
        // apply them.
        View view = inflater.inflate(R.layout.dialog_title_message_two_buttons, container);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            // Without the key, drawableResId keeps its default of 0; newInstance always puts it.
            if (getArguments().containsKey("drawable")) {
                drawableResId = getArguments().getInt("drawable");
            }
        }

        return view;
    }

    @Override
    public void onViewCreated( View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDialogTitle.setText(title);
        mDialogMessage.setText(message);
        // Zero means no image, so the ImageView is hidden; for example, newInstance(t, m, 0, cb)
        // shows only text.
        if (drawableResId == 0) {
            mDialogImg.setVisibility(View.GONE);
        } else {
            mDialogImg.setImageResource(drawableResId);
        }


    }

    public void setCallback(ReOrderDialogCallback callback) {
        this.callback = callback;
    }

    @OnClick(R.id.close_dialog)
    void onCloseDialog() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.continue_btn)
    void onContinue() {
        // The callback must be non-null; it runs before the dialog is dismissed.
        callback.onContinueClicked();
        dismissAllowingStateLoss();
    }

    public interface ReOrderDialogCallback {
        void onContinueClicked();
    }
}
