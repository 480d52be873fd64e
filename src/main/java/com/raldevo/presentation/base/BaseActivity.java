package com.raldevo.presentation.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.activities.CallIntakeFormActivity;
import com.raldevo.chatModule.ChatIntakeFormActivity;

import com.raldevo.listeners.AstrologerActionListener;
import com.raldevo.models.Astrologer;
import com.raldevo.orders.OrderRequest;

import java.io.Serializable;

/** Base of the screens that hand their back press to a callback or start an order for an astrologer. */
public abstract class BaseActivity extends AppCompatActivity {

    public interface BackPressCallback {
        void onBackPress();
    }

    private BackPressCallback backPressCallback;
    protected AstrologerActionListener astrologerActionListener;

    public void setBackPressCallback(BackPressCallback backPressCallback) {
        this.backPressCallback = backPressCallback;
    }

    public void setAstrologerActionListener(AstrologerActionListener astrologerActionListener) {
        this.astrologerActionListener = astrologerActionListener;
    }

    @Override
    public void onBackPressed() {
        if (backPressCallback != null) {
            backPressCallback.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the call or chat intake form for the order's astrologer (or its waitlist when busy). */
    public void startOrder(OrderRequest orderRequest) {
        // A busy astrologer is joined through the screen's waitlist handler, when it set one.
        Astrologer astrologer = orderRequest.getAstrologerDetails();
        if (astrologerActionListener != null && astrologer != null
                && "BUSY".equals(orderRequest.isCall() ? astrologer.getCallStatus() : astrologer.getChatStatus())) {
            if (orderRequest.isCall()) astrologerActionListener.onCallClick(astrologer.getId(), astrologer, false);
            else astrologerActionListener.onChatClick(astrologer.getId(), astrologer, false);
            return;
        }
        Intent intent = new Intent(this, orderRequest.isCall() ? CallIntakeFormActivity.class : ChatIntakeFormActivity.class);
        intent.putExtra("astrologer_details", (Serializable) orderRequest.getAstrologerDetails());
        intent.putExtra("source", orderRequest.getOrderSource());
        intent.putExtra("isOfferV3", orderRequest.isOfferApplied());
        startActivity(intent);
    }
}
