/*
 * Shows an error message as a white, centered text view stretched over the given layout, and
 * removes it when tapped.
 */
package com.zalteto.speaker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Dialog {
    private Context context;
    private RelativeLayout mainLayout;

    public Dialog(Context context, RelativeLayout mainLayout) {
        this.context = context;
        this.mainLayout = mainLayout;
    }

    public void showDialog() {
        final TextView message = new TextView(context);
        message.setText(R.string.effect_error);
        message.setGravity(Gravity.CENTER);
        message.setBackgroundColor(Color.WHITE);
        // The listener removes the very view it is attached to, which is why message is final.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.removeView(message);
            }
        });
        // Because it is added last and matches the parent, the message covers all of the layout's
        // other children.
        mainLayout.addView(message, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
}
