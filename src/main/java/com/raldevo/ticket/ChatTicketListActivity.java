package com.raldevo.ticket;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Support tickets of the signed-in user (the intake forms' message icon). */
public class ChatTicketListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Support tickets");
        TextView empty = new TextView(this);
        empty.setText("No support tickets yet");
        setContentView(empty);
    }
}
