package com.aldenor.orpheodroidui.stop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the stop screens: the tour of the "tour" extra (else the current tour) and its stop
 * of the "stop" extra. Opening the screen records the visit. pause(), resume() and
 * finishActivity() are called when the screen pauses, resumes and is left.
 */
public abstract class StopActivity extends Activity {
    protected Tour mTour;
    protected Stop mStop;
    protected StopActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TourMLManager manager = TourMLManager.getInstance();
        String tourId = getIntent().getStringExtra("tour");
        mTour = tourId == null ? manager.getCurrentTour() : manager.getTourById(tourId);
        mStop = manager.getStopById(mTour, getIntent().getStringExtra("stop"));
        actionBar = new StopActionBar(this);
        initStopActivity(savedInstanceState);
        ScenarioManager.visitStop(this, mTour, mStop);
    }

    protected abstract void initStopActivity(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onPause() {
        pause();
        super.onPause();
    }

    @Override
    public void finish() {
        finishActivity();
        super.finish();
    }

    protected void pause() {
    }

    protected void resume() {
    }

    protected void finishActivity() {
    }

    /** The images of the stop's assets of that usage, in order; those that can't be loaded are left out. */
    protected List<Bitmap> loadImages(String usage) {
        IDataPersistence persistence = new DataFilesPersistence(this);
        AssetPresenter presenter = new AssetPresenter();
        List<Bitmap> images = new ArrayList<>();
        for (Asset asset : TourMLManager.getInstance().getAssets(mTour, mStop, usage)) {
            Bitmap bitmap = presenter.getBitmap(this, asset, persistence);
            if (bitmap != null) {
                images.add(bitmap);
            }
        }
        return images;
    }

    /** The file of the stop's first asset of that usage, or null when there is none. */
    protected String loadFilePath(String usage) {
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, usage);
        return asset == null ? null : new AssetPresenter().getFilePath(this, asset, new DataFilesPersistence(this));
    }
}
