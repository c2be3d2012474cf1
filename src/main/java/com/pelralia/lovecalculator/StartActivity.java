/*
 * Inflates the start layout and gives each of its two cards a click listener that starts another
 * activity with a plain explicit intent.
 */
package com.pelralia.lovecalculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

/**
 * The launcher screen: one card opens PlayActivity, the other CreationsActivity.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        CardView playCard = findViewById(R.id.play_card_view);
        CardView creationsCard = findViewById(R.id.creations_card_view);

        playCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without extras and without asking for a result, so nothing comes back to
                // this screen.
                startActivity(new Intent(StartActivity.this, PlayActivity.class));
            }
        });

        creationsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same way as the play card, for the screen of saved creations.
                startActivity(new Intent(StartActivity.this, CreationsActivity.class));
            }
        });
    }
}
