/*
 * Applies ConfirmDialog's queued requests on the main looper: -100 builds the dim full-screen
 * frame and three hidden rows, codes 0 to 2 fill or hide a row, and the DialogInterface button
 * codes invoke a click listener. It reads and writes the dialog's layout array directly, so before
 * -100 has run the rows are null and row messages have no effect.
 */
package center.helps.sdk.android.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import center.helps.sdk.android.common.CommonUtil;

import java.lang.ref.WeakReference;

final class DialogMessageHandler extends Handler {
    
    final ConfirmDialog dialog;
    WeakReference<DialogInterface> dialogRef;
    
    DialogMessageHandler(ConfirmDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
        dialogRef = new WeakReference<>(dialog.dialog);
    }

    @Override
    public final void handleMessage(Message message) {
        LinearLayout layout;
        switch(message.what) {
            default:
                break;
            // Title, content and bottom rows
            case 0:
            case 1:
            case 2:
                // The message code doubles as the row index, so title, content and bottom views go
                // to rows 0, 1 and 2.
                layout = dialog.layout[message.what];
                if (layout != null && message.obj != null) {
                    View v = (View)message.obj;
                    layout.removeAllViews();
                    layout.addView(v);
                    layout.setVisibility(View.VISIBLE);
                } else if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
                break;
            // The button constants are negative, so they cannot clash with the row indexes; the
            // listener to call travels in message.obj.
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_POSITIVE:
                CommonUtil.logd("ConfirmDialog", "handleMessage:" + message);
                if (message.obj != null) {
                    DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) message.obj;
                    listener.onClick(dialogRef.get(), message.what);
                }
                break;
            case -100:
                RelativeLayout relativeLayout = new RelativeLayout(dialog.mContext);
                relativeLayout.setGravity(Gravity.CENTER);
                relativeLayout.setBackgroundColor(Color.BLACK);
                // An alpha of 40 out of 255 makes the black backdrop a light dimming over whatever
                // is behind the dialog.
                relativeLayout.getBackground().setAlpha(40);
                dialog.setContentView(relativeLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                        
                LinearLayout content = new LinearLayout(dialog.mContext);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewUtil.dip2px(300),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // No bottom padding here, since each row adds its own 12 dp below.
                content.setPadding(ViewUtil.dip2px(15), ViewUtil.dip2px(12), ViewUtil.dip2px(15), 0);
                ViewUtil.setBackground(content, ViewUtil.dip2px(3), Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE);
                relativeLayout.addView(content);
                
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                
                // Rows start GONE and share one LayoutParams object; each appears only once a view
                // is set for it.
                for (int i = 0; i < 3; i ++) {
                    dialog.layout[i] = new LinearLayout(dialog.mContext);
                    dialog.layout[i].setLayoutParams(params);
                    dialog.layout[i].setGravity(Gravity.CENTER);
                    dialog.layout[i].setPadding(0, 0, 0, ViewUtil.dip2px(12));
                    dialog.layout[i].setVisibility(View.GONE);
                    content.addView(dialog.layout[i]);
                }
        }
    }
}
