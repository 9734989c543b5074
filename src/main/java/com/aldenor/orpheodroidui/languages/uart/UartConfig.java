package com.aldenor.orpheodroidui.languages.uart;

import android.app.Application;

import com.aldenor.orpheodroidui.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * The UART command ids, shipped as res/raw/uart_config.json: locale -> (tour key, or "default"
 * for the language alone) -> command id. A file that isn't such JSON fails as an IOException.
 */
public class UartConfig {
    public Map<String, Map<String, Integer>> languages;

    public static UartConfig load(Application application) throws IOException {
        try (Reader reader = new InputStreamReader(application.getResources().openRawResource(R.raw.uart_config), "UTF-8")) {
            return new Gson().fromJson(reader, UartConfig.class);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
