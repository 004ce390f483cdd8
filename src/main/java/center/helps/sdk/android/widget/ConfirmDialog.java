/*
 * A full-screen translucent dialog with three stacked rows (title, content, buttons) whose views
 * are set only through messages to DialogMessageHandler on the main looper. The constructor queues
 * -100 first, and the handler processes messages in order, so the frame exists before any title,
 * content or button message is applied. Buttons are kept in a SparseArray keyed by the
 * DialogInterface button constants, and every setButton call rebuilds the whole button row.
 */
package center.helps.sdk.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends BaseDialog implements DialogInterface {
    
    protected Context mContext;
    /**
     * Self-reference that the handler passes to button click listeners.
     */
    protected ConfirmDialog dialog = this;

    /**
     * Filled by the -100 message; indexes 0, 1 and 2 match the message codes sent by setTitleView,
     * setContentView and setBottomView.
     */
    protected LinearLayout[] layout = new LinearLayout[3];
    protected SparseArray<TextView> array = new SparseArray<>();
    
    Handler handler = new DialogMessageHandler(this, Looper.getMainLooper());
    
    public ConfirmDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                
        mContext = context;
                
        // Builds the dialog frame on the main thread.
        handler.sendEmptyMessage(-100);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleView(ViewUtil.getTextView(mContext, title, "#567ea8", 24));
    }
        
    public void setMessage(CharSequence msg) {
        setContentView(ViewUtil.getTextView(mContext, msg, "#537fa8", 18));
    }
    
    public void setTitleView(View view) {
        Message message = new Message();
        message.what = 0;
        message.obj = view;
        handler.sendMessage(message);
    }

    @Override
    public void setContentView(View view) {
        Message message = new Message();
        message.what = 1;
        message.obj = view;
        handler.sendMessage(message);
    }
    
    public void setBottomView(View view) {
        Message message = new Message();
        message.what = 2;
        message.obj = view;
        handler.sendMessage(message);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }

    protected void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // Empty or null text removes that button, and the row is still rebuilt without it.
        if (TextUtils.isEmpty(text)) {
            array.remove(whichButton);
        } else {
            TextView button = ViewUtil.getTextButton(mContext, text, "#5d86b1", 18, LinearLayout.LayoutParams.WRAP_CONTENT, 42);
            button.setOnClickListener(new ButtonClickListener(this, whichButton, listener));
            array.put(whichButton, button);
        }
        
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        int count = array.size();
        // Buttons share 280 dp minus 10 dp each: with two buttons, (280 - 20) / 2 gives 130 dp
        // apiece; with none the 90 fallback avoids dividing by zero.
        int width = ViewUtil.dip2px(count > 0 ? (280 - (count * 10)) / count : 90);
        // The fixed order puts positive first, then neutral, then negative, whatever order the
        // buttons were added in.
        int[] buttons = { BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE };
        int size = 0;
        
        for (int i = 0; i < 3; i++) {
            whichButton = buttons[i];
            
            if (array.get(whichButton) != null) {
                size ++;
                array.get(whichButton).setWidth(width);
                
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) array.get(whichButton).getLayoutParams();
                // Only buttons after the first get a 10 dp left gap.
                params.leftMargin = size > 1 ? ViewUtil.dip2px(10) : 0;
                
                // A button kept from an earlier row is still attached to it, and a view can have
                // only one parent, so the old row is emptied before the button is added here.
                if (array.get(whichButton).getParent() != null) {
                    ((LinearLayout) array.get(whichButton).getParent()).removeAllViews();
                }
                linearLayout.addView(array.get(whichButton));
            }
        }
        setBottomView(linearLayout);
    }
}
