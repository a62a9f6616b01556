/*
 * Start view for activated apps whose only behaviour is the back key: any back press returns to
 * the transaction screen.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class PFA_StartScreenActivated extends PFA_View {

    public PFA_StartScreenActivated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base onKeyUp runs before the check and again to produce the returned value, for back and
     * other keys alike.
     */
    @Override
    public boolean OnBackButton(int keyCode, KeyEvent msg)
    {
        super.onKeyUp(keyCode, msg);

        if(keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() >= 0) {

            try {
                m_App.ShowTransactionScreen();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        else if(keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0)
        {
            try {
                m_App.ShowTransactionScreen();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return super.onKeyUp(keyCode, msg);
    }
}
