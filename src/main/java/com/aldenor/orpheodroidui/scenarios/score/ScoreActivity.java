/*
 * Shows the score stored for the tour, formatted by ScenarioManager with this stop's settings, and
 * a restart button styled as the tour's chaining button. StopActivity's onCreate calls
 * initStopActivity after mTour and mStop are resolved, so both are usable here.
 */
package com.aldenor.orpheodroidui.scenarios.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopActivity;

/** A "score" stop: the tour's score in the stop's unit, and a restart of the tour that asks first. */
public class ScoreActivity extends StopActivity {

    /**
     * Only the "stop" extra is set, so StopActivity falls back to the current tour.
     */
    public static Intent createIntent(Context context, String stopId) {
        return new Intent(context, ScoreActivity.class).putExtra("stop", stopId);
    }

    @Override
    protected void initStopActivity(Bundle savedInstanceState) {
        setContentView(R.layout.score);
        TextView score = findViewById(R.id.score_text);
        score.setText(ScenarioManager.formatScore(mStop, ScenarioManager.getScore(this, mTour.getId())));
        TextView restart = findViewById(R.id.score_restart);
        ScenarioManager.styleChainingButton(this, mTour, mStop, restart);
        restart.setOnClickListener(v -> ScenarioManager.confirmRestartTour(this, mTour));
    }
}
