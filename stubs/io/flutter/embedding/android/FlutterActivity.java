// Stand-in for the Flutter embedding's FlutterActivity (io.flutter.embedding.android), the host of
// a Flutter app's Dart UI, which this repository does not hold and Maven Central does not serve.
// An Activity that builds a FlutterEngine in onCreate and hands it to configureFlutterEngine; no
// Dart runs and nothing is drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Where the app registers its plugins, channels and platform views.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }
}
