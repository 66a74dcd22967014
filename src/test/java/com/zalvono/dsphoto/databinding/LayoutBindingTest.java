/*
 * Finds the generated ViewBinding classes of this package by listing the class path's directories
 * for names ending in "Binding.class", then calls each class's static inflate(LayoutInflater,
 * ViewGroup, boolean) through reflection with a new themed activity. Each failure becomes a
 * message in a list instead of ending the test, so one run reports every layout that fails to
 * inflate. The test then requires at least 115 bindings and an empty failure list.
 */
package com.zalvono.dsphoto.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.zalvono.dsphoto.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates and its ViewBinding binds it: root type, child ids and child types agree. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        // Puts SoLoader in test mode before Fresco is set up below, so native libraries are not
        // loaded in the JVM.
        SoLoader.setInTestMode();
        List<String> failures = new ArrayList<>();
        List<Class<?>> bindings = bindingClasses();
        for (Class<?> binding : bindings) {
            // A fresh activity each time: layouts that hold a <fragment> of the same id can't share one.
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
            activity.setTheme(R.style.Theme_DSphoto);
            // Fresco is set up once, with the first activity; later activities reuse it, and
            // layouts with Fresco views need it before they inflate.
            if (!Fresco.hasBeenInitialized()) {
                Fresco.initialize(activity);
            }
            LayoutInflater inflater = LayoutInflater.from(activity);
            FrameLayout parent = new FrameLayout(activity);
            try {
                Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                // With attachToParent false, the parent only supplies layout params and the root
                // is not added to it, so one throwaway FrameLayout per binding is enough.
                ViewBinding bound = (ViewBinding) inflate.invoke(null, inflater, parent, false);
                if (bound.getRoot() == null) {
                    failures.add(binding.getSimpleName() + ": no root");
                }
            } catch (Exception e) {
                // Reflection wraps the layout's own error, often more than once, so the innermost
                // cause is the one worth reporting.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(binding.getSimpleName() + ": " + cause);
            }
        }
        // Without this lower bound, a scan that found few or no classes would check little and
        // still leave the failure list empty.
        assertTrue("bindings found: " + bindings.size(), bindings.size() >= 115);
        // Comparing with an empty list makes a failed assertion print every collected message.
        assertEquals(new ArrayList<String>(), failures);
    }

    private static List<Class<?>> bindingClasses() throws Exception {
        String pkg = LayoutBindingTest.class.getPackage().getName();
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(LayoutBindingTest.class.getClassLoader().getResources(pkg.replace('.', '/')))) {
            // listFiles gives null when the resource is not a directory, and that entry is
            // skipped.
            File[] files = new File(url.toURI()).listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith("Binding.class")) {
                    // Drops the six characters of ".class": "ItemBinding.class" becomes the class
                    // name "ItemBinding".
                    Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
                    // Keeps only ViewBinding types, so other classes whose names end in Binding
                    // are not inflated.
                    if (ViewBinding.class.isAssignableFrom(c)) {
                        classes.add(c);
                    }
                }
            }
        }
        return classes;
    }
}
