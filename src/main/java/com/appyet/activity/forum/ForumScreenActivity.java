/*
 * Shows one padded TextView with the activity title, then each intent extra on its own line as
 * "key: value". Subclasses append to textView after super.onCreate.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import java.util.TreeSet;

/**
 * A plain forum screen: its title and the extras it was opened with.
 */
public class ForumScreenActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        StringBuilder text = new StringBuilder(getTitle());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle key order is unspecified, so the keys are sorted. For example,
            // ARG_CONVERSATION_ID always prints before ARG_MODULE_ID.
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        textView = new TextView(this);
        // The padding is in raw pixels, not dp.
        textView.setPadding(32, 32, 32, 32);
        textView.setText(text);
        setContentView(textView);
    }
}
