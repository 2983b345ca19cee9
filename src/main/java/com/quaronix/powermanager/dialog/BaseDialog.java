/*
 * Builds a themed dialog with a title, a message area, a body container and two buttons. It fills
 * them with default strings, and both buttons start out set to dismiss. Subclasses and callers
 * customise it after construction through the setters, and setButtonCallback replaces the default
 * button handlers.
 */
package com.quaronix.powermanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

public class BaseDialog extends Dialog {

    TextView titleView;
    TextView messageView;
    Button rightButton;
    Button leftButton;


    public BaseDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.my_dialog_default);


        titleView = (TextView) findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.right_btn);
        leftButton = (Button) findViewById(R.id.left_btn);
        messageView = (TextView) findViewById(R.id.message);

        titleView.setText(getContext().getResources().getString(R.string.dialog_title_default));

        messageView.setText(getContext().getResources().getString(R.string.dialog_message_default));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * Routes titles into the layout's own title view instead of the window title;
     * Dialog.setTitle(int) resolves its string and ends up here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }


    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * The message view is hidden and the view is appended to dialog_body, so each call adds
     * another view below the earlier ones.
     */
    public void setBodyView(View view) {
        messageView.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.dialog_body)).addView(view);
    }

    public void setButtonCallback(final ButtonCallback buttonCallback) {
        // With null, the constructor's plain dismiss handlers stay. Otherwise the matching
        // callback method runs first and the dialog then dismisses.
        if (buttonCallback != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonCallback.onLeftClick();
                    dismiss();
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonCallback.onRightClick();
                    dismiss();
                }
            });

        }
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    /**
     * Looks the panel up on every call, since no field holds it.
     */
    public void setButtonPanelVisibility(int visibility) {
        this.findViewById(R.id.button_panel).setVisibility(visibility);
    }


    public interface ButtonCallback {
        void onRightClick();

        void onLeftClick();

    }


}
