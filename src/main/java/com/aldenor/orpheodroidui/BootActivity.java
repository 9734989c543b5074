/*
 * Reads the TourML file named by a string resource from the app's files dir into TourMLManager,
 * then opens the language screen; on any failure it logs, shows a toast and opens nothing. Either
 * way the activity finishes, so it never stays behind on the back stack.
 */
package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.languages.LanguagesActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The launcher: loads the TourML document (and with it the theme) from the app's files dir, then
 * opens the language screen.
 */
public class BootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getFilesDir(), getString(R.string.tourml_file_name));
        try (InputStream input = new FileInputStream(file)) {
            TourMLManager.getInstance().load(input);
            // Started only after load returns, since LanguagesActivity reads the loaded document's
            // tours.
            startActivity(new Intent(this, LanguagesActivity.class));
        } catch (Exception e) {
            Log.e("BootActivity", "Failed to load " + file, e);
            Toast.makeText(this, R.string.boot_load_failed, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
